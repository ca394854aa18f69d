/*
 * Watches readers reported through ReaderListener and gives each supported one its key state from
 * KeyStorage. onTagDetected records a ReaderSession under the lock and attaches it outside the
 * lock, so it observes on eventsLoop; onTagLost removes and detaches it the same way. A session
 * answers Unauthorized with Encrypted or NoEncryption, depending on whether a cipher is stored for
 * the tag, and answers VerifyKey with the key check value of the state's cipher.
 */
package cardreader.state

import app.storage.CipherWrapper
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import state.observable.Observer
import app.storage.KeyStorage
import ui.EventsLoop

/**
 * Keeps one ReaderSession per tag, and only for MirivoV3 and MirivoV2 readers. Other models are
 * ignored.
 */
internal class ReaderRegistry2(
	private val keysStorage: KeyStorage,
	private val eventsLoop: EventsLoop
) : ReaderListener {

	private val readers = mutableMapOf<String, ReaderSession>()

	/**
	 * The map changes under the lock, but detach runs after it. An unknown tag yields null and
	 * nothing happens.
	 */
	override fun onTagLost(tag: String) {
		synchronized(this) {
			readers.remove(tag)
		}?.detach()
	}

	override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
		when (model) {
			ReaderModel.MirivoV3, ReaderModel.MirivoV2 -> {
				synchronized(this) {
					// Detecting a registered tag again, without onTagLost in between, throws.
					if (readers.contains(tag)) {
						throw AssertionError("Reader with tag '$tag' already registered")
					}

					ReaderSession(
						tag,
						reader,
						keysStorage
					).also { readers[tag] = it }
				}.attach(eventsLoop)
			}
			else -> {}
		}
	}

	internal class ReaderSession(
		private val tag: String,
		private val reader: CommandHandler,
		private val keysStorage: KeyStorage
	) : Observer<ReaderEvent> {

		private fun sendReaderInfo(state: CardReaderState.StateBase.VerifyKey) {
			reader.handle(KcvPayload(state.encryption.kcv()))
		}

		private fun sendKeyState() {
			val encryption = keysStorage.getCipher(tag)

			if (encryption != null) {
				reader.handle(Encrypted(encryption))
			} else {
				reader.handle(NoEncryption)
			}
		}

		override fun onChanged(state: ReaderEvent) {
			when (state) {
				is CardReaderState.StateBase.Unauthorized -> sendKeyState()
				is CardReaderState.StateBase.VerifyKey -> sendReaderInfo(state)
				else -> {}
			}
		}

		fun attach(eventsLoop: EventsLoop) {
			reader.state.observe(this, eventsLoop)
		}

		fun detach() {
			reader.state.removeObserver(this)
		}
	}
}

/**
 * The key check value of the cipher's key: the last 3 bytes of one zero block encrypted with it,
 * as PairingCrypto computes it for a fresh key.
 */
private fun CipherWrapper.kcv(): ByteArray {
	val block = ByteArray(blockSize)
	encrypt(ByteArray(blockSize), out = block)
	// For a 16-byte block, this copies indices 13 to 15.
	return block.copyOfRange(block.size - 3, block.size)
}
