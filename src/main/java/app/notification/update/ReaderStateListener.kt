/*
 * Callback for card reader state transitions, old and new; the companion factory returns a
 * ReaderUpdateAnalyticsListener built from the tracker, context and command handler.
 */
package app.notification.update

import android.content.Context
import analytics2.AnalyticsTracker
import asn1.CardReaderState
import cardreader.CommandHandler

interface ReaderStateListener {
    fun onStateChanged(old: CardReaderState, new: CardReaderState)

    companion object ListenerFactory {
        fun create(analytics: AnalyticsTracker, context: Context, reader: CommandHandler): ReaderStateListener =
            ReaderUpdateAnalyticsListener(analytics, context, reader)
    }
}
