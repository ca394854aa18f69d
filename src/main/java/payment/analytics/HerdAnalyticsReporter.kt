/*
 * Contract for websocket transaction analytics; the empty companion lets factories hang off it as
 * extensions.
 */
package payment.analytics

import qrc.transaction.CancelReason

interface HerdAnalyticsReporter {
    fun onStarted()
    fun onCompleted()
    fun onCancelled(reason: CancelReason)
    fun onFailure(reason: String)
    companion object
}
