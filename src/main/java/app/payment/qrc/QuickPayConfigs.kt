/*
 * Supplies three layout strings, in constructor order, for the QR status screen.
 */
package app.payment.qrc

import app.resources.QrcStrings
import app.result.QrcLayoutConfig

object QuickPayConfigs {
    val config = QrcLayoutConfig(
        QrcStrings.LAYOUT_1,
        QrcStrings.LAYOUT_2,
        QrcStrings.LAYOUT_3
    )
}
