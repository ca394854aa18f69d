/*
 * Holds one shared QrcLayoutConfig with the title, subtitle and footer string resources.
 */
package app.qrc.payment

import app.result.QrcLayoutConfig
import resources.QrcStrings

object QrcLayoutConfigProvider {
    val config = QrcLayoutConfig(
        title = QrcStrings.layoutTitle,
        subTitle = QrcStrings.layoutSubTitle,
        footer = QrcStrings.layoutFooter
    )
}
