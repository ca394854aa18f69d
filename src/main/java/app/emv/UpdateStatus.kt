/*
 * Update statuses that also expose progress. InProgressStatus tracks the results collected against
 * the commands planned, and PreparingStatus holds the reader responses gathered before the update
 * commands are known.
 */
package app.emv

import app.status.UpdateState
import cardreader.Command

sealed class UpdateStatus : UpdateState {
    class InProgressStatus(
        val results: List<ByteArray>,
        val commands: List<Command>,
        val context: UpdateContext
    ) : UpdateStatus(), UpdateState.Progress {
        override fun toString() = "InProgress ${results.size}/${commands.size}"

        /**
         * Progress is a percentage fixed at construction, so a new status is needed for new
         * progress. For example, 3 results of 12 commands gives 25.0, and 0 of 0 gives NaN.
         */
        private val progress = results.size * 100.0 / commands.size
        override val fraction: Double
            get() = progress
    }

    class PreparingStatus(
        val responses: List<ByteArray>,
        val context: UpdateContext
    ) : UpdateStatus(), UpdateState.Progress {
        override fun toString() = "Preparing"

        /**
         * Nothing shown here changes this value, so a preparing status reports a fraction of 0.0.
         */
        private var progress: Double = 0.0
        override val fraction: Double
            get() = progress
    }
}
