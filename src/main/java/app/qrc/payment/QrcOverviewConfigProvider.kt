/*
 * Holds one shared CompletionContent with the overview title resource.
 */
package app.qrc.payment

import app.result.CompletionContent
import resources.QrcStrings

object QrcOverviewConfigProvider {
    val config = CompletionContent(title = QrcStrings.overviewTitle)
}
