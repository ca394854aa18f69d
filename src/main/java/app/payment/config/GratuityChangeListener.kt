/*
 * Defines a callback for a change in a reader's tipping style, given the old and new configuration
 * states. Calling the companion with an AnalyticsTracker, as in GratuityChangeListener(tracker),
 * returns a TippingAnalyticsReporter.
 */
package app.payment.config

import analytics2.AnalyticsTracker
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel

interface GratuityChangeListener {
    fun onStyleChanged(
        readerModel: ReaderModel,
        oldConfig: TippingStore.State.HasConfigurationState,
        newConfig: TippingStore.State.HasConfigurationState
    )

    companion object : (AnalyticsTracker) -> GratuityChangeListener {
        override fun invoke(analyticsTracker: AnalyticsTracker): GratuityChangeListener {
            return TippingAnalyticsReporter(analyticsTracker)
        }
    }
}
