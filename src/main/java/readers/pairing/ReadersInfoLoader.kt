/*
 * Defines a loader that reports known card readers as an observable state and takes start, stop
 * and forget commands through dispatch. Forget and the Availability actions are internal, so
 * callers outside the module can only send Start and Stop. Most Availability cases mirror public
 * states, letting module code feed readers, emptiness, loading or Bluetooth status through the
 * same dispatch path. The companion factory builds a ReadersInfoLoaderImpl from an events loop,
 * the readers manager and an optional BluetoothController.
 */
package readers.pairing

import asn1.CardReaderState
import cardreader.BluetoothController
import readers.ReadersManager
import state.observable.Observable
import ui.EventsLoop

interface ReadersInfoLoader {
    val state: Observable<ReadersInfoLoaderState>
    fun dispatch(action: ReadersInfoLoaderAction)

    sealed class ReadersInfoLoaderState {
        object Initial : ReadersInfoLoaderState() {
            override fun toString(): String {
                return "Initial"
            }
        }

        object BluetoothDisabled : ReadersInfoLoaderState() {
            override fun toString(): String {
                return "BluetoothDisabled"
            }
        }

        object Empty : ReadersInfoLoaderState() {
            override fun toString(): String {
                return "Empty"
            }
        }

        object Loading : ReadersInfoLoaderState() {
            override fun toString(): String {
                return "Loading"
            }
        }

        class Readers(val readers: List<CardReaderState>) : ReadersInfoLoaderState() {
            override fun toString(): String {
                return "Readers"
            }
        }

        // Keeps the current readers list alongside the tag, so the list is not lost while that
        // reader is being forgotten.
        class Forgetting(
            val tag: String,
            val readers: List<CardReaderState>
        ) : ReadersInfoLoaderState() {
            override fun toString(): String {
                return "Forgetting[$tag]"
            }
        }

        // The only state whose toString shows data, for example Failed[NotAuthenticated].
        class Failed(
            val error: ReadersInfoLoaderError
        ) : ReadersInfoLoaderState() {
            override fun toString(): String {
                return "Failed[$error]"
            }
        }
    }

    sealed class ReadersInfoLoaderAction {
        object Start : ReadersInfoLoaderAction() {
            override fun toString(): String {
                return "Start"
            }
        }

        object Stop : ReadersInfoLoaderAction() {
            override fun toString(): String {
                return "Stop"
            }
        }

        internal class Forget(val tag: String) : ReadersInfoLoaderAction() {
            override fun toString(): String {
                return "Forget[$tag]"
            }
        }

        /**
         * NoUserConfig and ReaderConnectionAvailable have no state of the same name; the other
         * four cases match ReadersInfoLoaderState cases.
         */
        internal sealed class Availability : ReadersInfoLoaderAction() {
            object NoUserConfig : Availability() {
                override fun toString(): String {
                    return "NoUserConfig"
                }
            }

            object Loading : Availability() {
                override fun toString(): String {
                    return "Loading"
                }
            }

            object Empty : Availability() {
                override fun toString(): String {
                    return "Empty"
                }
            }

            class Readers(val readers: List<CardReaderState>) : Availability() {
                override fun toString(): String {
                    return "Readers"
                }
            }

            object BluetoothDisabled : Availability() {
                override fun toString(): String {
                    return "BluetoothDisabled"
                }
            }

            object ReaderConnectionAvailable : Availability() {

                override fun toString(): String {
                    return "ReaderConnectionAvailable"
                }
            }
        }
    }

    enum class ReadersInfoLoaderError {
        Cancelled, NotAuthenticated
    }

    companion object ReadersInfoLoaderFactory {

        /**
         * readerConnectionAvailabilityChecker is nullable and passed on unchanged. Because
         * ReaderPairingStore.create expects a no-argument () -> ReadersInfoLoader, callers must
         * wrap this call in a lambda that captures these three arguments.
         */
        fun create(
            eventsLoop: EventsLoop,
            readersManager: ReadersManager,
            readerConnectionAvailabilityChecker: BluetoothController?
        ): ReadersInfoLoader {
            return ReadersInfoLoaderImpl(
                eventsLoop,
                readersManager,
                readerConnectionAvailabilityChecker
            )
        }
    }
}
