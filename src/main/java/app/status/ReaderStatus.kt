package app.status

import cardreader.ReaderEvent

/**
 * That class represents status of the card reader.
 */

sealed interface ReaderStatus : ReaderEvent.ReaderStateEvent {
    /**
     */
    interface ErrorStatus : ReaderStatus {
        val error: ReaderErrorCode
    }

    interface ReadyStatus : ReaderStatus

    interface BusyStatus : ReaderStatus
}
