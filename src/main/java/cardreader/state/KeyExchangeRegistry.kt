/*
 * Attaches a key-exchange observer to each detected MirivoV3 or MirivoV2 reader, keyed by tag, and
 * detaches it when the tag is lost. On every WakingUp event the observer looks up a stored cipher
 * for the tag. If there is none it sends NoEncryption; otherwise it runs cnValue through the
 * cipher and sends the result as a Payload. The tag map is guarded by the registry's lock, while
 * subscribing and unsubscribing happen after the lock is released.
 */
package cardreader.state

import app.storage.KeyStorage
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import ui.EventsLoop

class KeyExchangeRegistry(
    private val keysStorage: KeyStorage,
    private val eventsLoop: EventsLoop
) : ReaderListener {
    private val listenersByTag = LinkedHashMap<String, KeyExchangeStateListener>()

    /**
     * The entry is removed under the lock and unsubscribed outside it; an unknown tag gives null,
     * so nothing is called.
     */
    override fun onTagLost(tag: String) {
        synchronized(this) {
            listenersByTag.remove(tag)
        }?.unsubscribe()
    }

    /**
     * Both MirivoV3 and MirivoV2 get a listener; a duplicate tag throws.
     */
    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        when (model) {
            ReaderModel.MirivoV3,
            ReaderModel.MirivoV2 -> {
                synchronized(this) {
                    // A tag must be lost before it can be detected again, otherwise this throws
                    // before any listener is created.
                    if (listenersByTag.containsKey(tag)) {
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    // The listener is stored before it subscribes, so a concurrent onTagLost for
                    // this tag can find it.
                    KeyExchangeStateListener(tag, reader, keysStorage).also { listenersByTag[tag] = it }
                }.subscribe(eventsLoop)
            }
            else -> return
        }
    }

    class KeyExchangeStateListener(
        private val tag: String,
        private val reader: CommandHandler,
        private val keysStorage: KeyStorage
    ) : Observer<ReaderEvent> {
        private fun decryptResponse(state: CardReaderState.StateBase.WakingUp) {
            val cipher = keysStorage.getCipher(tag)
            // No cipher stored for this tag: the reader is told to continue without encryption.
            if (cipher == null) {
                reader.handle(NoEncryption)
            } else {
                // The cipher writes into a buffer of exactly cnValue's length, which is then sent
                // unchanged as the Payload.
                val decrypted = ByteArray(state.cnValue.size)
                cipher.encrypt(state.cnValue, out = decrypted)
                reader.handle(Payload(decrypted))
            }
        }

        override fun onChanged(state: ReaderEvent) {
            when (state) {
                is CardReaderState.StateBase.WakingUp -> decryptResponse(state)
                else -> Unit
            }
        }

        fun subscribe(eventsLoop: EventsLoop) {
            reader.state.observe(this, eventsLoop)
        }

        fun unsubscribe() {
            reader.state.removeObserver(this)
        }
    }
}
