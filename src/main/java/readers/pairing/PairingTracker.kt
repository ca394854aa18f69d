/*
 * Receives pairing state changes. The factory returns the analytics tracker, using the UUID's
 * string form as the session id and one fixed ReaderFeatures set to name reader types.
 */
package readers.pairing

import analytics2.AnalyticsTracker
import cardreader.ReaderFeatures
import java.util.UUID
import readers.pairing.ReaderPairingStore.PairingState

interface PairingTracker {
    fun onStateChanged(
        oldState: PairingState?,
        newState: PairingState,
    )

    companion object PairingTrackerFactory {
        fun create(
            id: UUID,
            analytics: AnalyticsTracker,
        ): PairingTracker {
            val features = ReaderFeatures(true, true, true, false, false)

            return AnalyticsPairingTracker(id.toString(), { it.getIdentifier(features) }, analytics)
        }
    }
}
