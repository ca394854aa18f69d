package asn1

import app.status.ReaderErrorCode

/**
 * Where a reader's firmware update stands, as the reader list and the update notifications show it.
 */
sealed class UpdateState {
    /** No update is running; one may be pending. */
    object Waiting : UpdateState() {
        override fun toString(): String = "Waiting"
    }

    /** Downloading to the reader since [startTime]; [progress] is a percentage, 0 to 100. */
    class Downloading(val progress: Double, val startTime: Long) : UpdateState() {
        override fun toString(): String = "Downloading($progress)"
    }

    /** The reader is installing what it got; a failed attempt carries its [errorCode]. */
    class Started(val timestamp: Long, val errorCode: ReaderErrorCode) : UpdateState() {
        override fun toString(): String = "Started($errorCode)"
    }

    class Failed(val timestamp: Long) : UpdateState() {
        override fun toString(): String = "Failed"
    }

    object Finished : UpdateState() {
        override fun toString(): String = "Finished"
    }
}
