/*
 * Holds a partial wake lock for each MirivoTouchV1 reader while it is updating. The registry maps
 * each tag to a listener that observes the reader's state on the events loop. The listener
 * acquires the lock on UpdateStarted or UpdateBatch. It releases the lock on UpdateRebooting,
 * UpdateFailed or UpdateApplying, and also when the tag is lost.
 */
package cardreader.state

import android.os.PowerManager
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import java.util.concurrent.TimeUnit
import state.observable.Observer
import ui.EventsLoop

class PowerWakeLockRegistry(
    private val powerManager: PowerManager,
    private val eventsLoop: EventsLoop
) : ReaderListener {
    private val wakeLocksByTag = LinkedHashMap<String, WakeLockStateListener>()

    /**
     * Unsubscribing also releases any lock the listener still holds, so losing a reader mid-update
     * does not keep the device awake.
     */
    override fun onTagLost(tag: String) {
        synchronized(this) {
            wakeLocksByTag.remove(tag)
        }?.unsubscribe()
    }

    /**
     * Only MirivoTouchV1 readers are tracked; a duplicate tag throws.
     */
    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        when (model) {
            ReaderModel.MirivoTouchV1 -> {
                synchronized(this) {
                    // A repeated detection without an intervening loss throws before a second
                    // listener or wake lock can exist.
                    if (wakeLocksByTag.containsKey(tag)) {
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    WakeLockStateListener(powerManager, reader).also { wakeLocksByTag[tag] = it }
                }.subscribe(eventsLoop)
            }
            else -> return
        }
    }

    class WakeLockStateListener(
        private val powerManager: PowerManager,
        private val reader: CommandHandler
    ) : Observer<ReaderEvent> {
        /**
         * Null whenever no lock is held; each listener holds at most one.
         */
        private var wakeLock: PowerManager.WakeLock? = null

        private fun releaseWakeLock() {
            wakeLock?.release()
            wakeLock = null
        }

        private fun acquireWakeLock() {
            // Repeated UpdateBatch events reuse the held lock instead of acquiring again.
            if (wakeLock == null) {
                // The two-hour timeout (7,200,000 ms) lets the system drop the lock if no
                // releasing event ever arrives.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Vendor::VendorReaderUpdate")
                    .apply { acquire(TimeUnit.HOURS.toMillis(2)) }
            }
        }

        override fun onChanged(state: ReaderEvent) {
            when (state) {
                is CardReaderState.StateBase.UpdateStarted -> acquireWakeLock()
                is CardReaderState.StateBase.UpdateBatch -> acquireWakeLock()
                is CardReaderState.StateBase.UpdateRebooting -> releaseWakeLock()
                is CardReaderState.StateBase.UpdateFailed -> releaseWakeLock()
                is CardReaderState.StateBase.UpdateApplying -> releaseWakeLock()
                else -> Unit
            }
        }

        fun subscribe(eventsLoop: EventsLoop) {
            reader.state.observe(this, eventsLoop)
        }

        fun unsubscribe() {
            reader.state.removeObserver(this)
            // Runs after the observer is removed, so a lock held when the tag is lost is released
            // with the listener.
            releaseWakeLock()
        }
    }
}
