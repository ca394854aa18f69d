/*
 * Derives per-reader UpdateNotification entries from ReadersManager state. On each change it
 * rebuilds the list by finding each reader's previous entry by tag and advancing it through a
 * small state machine driven by the reader's UpdateState. Pending means not shown and is filtered
 * out, so it is never stored, and a reader with no stored entry starts from Pending. Readers
 * missing from the new state lose their entries, and any manager state other than HasReadersState
 * resets to Empty.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import asn1.CardReaderState
import asn1.UpdateState
import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationsSource.NotificationsState
import kotlin.math.ceil
import readers.ReadersManager
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

internal class UpdateNotificationsSourceImpl(readersManager: ReadersManager, eventsLoop: EventsLoop) :
    UpdateNotificationsSource,
    Observer<ReadersManager.ManagerState> {

    /**
     * Starts Empty; observation of the readers manager begins in the constructor, on the given
     * events loop.
     */
    override val state = MutableState.create<NotificationsState>(NotificationsState.Empty)

    init {
        readersManager.state.observe(this, eventsLoop)
    }

    override fun onChanged(value: ReadersManager.ManagerState) {
        state.update {
            reduceState(it, value)
        }
    }

    private fun reduceProgress(
        current: UpdateNotification.Progress,
        updateState: UpdateState
    ): UpdateNotification {
        // Downloading progress is rounded up, so 42.1 becomes 43; Waiting hides the entry and
        // Started resets it to 0.
        return when (updateState) {
            is UpdateState.Downloading -> UpdateNotification.Progress(
                current.tag,
                ceil(updateState.progress)
                        .toInt()
            )
            is UpdateState.Failed -> UpdateNotification.Failed(current.tag)
            is UpdateState.Finished -> UpdateNotification.Completed(current.tag)
            is UpdateState.Waiting -> UpdateNotification.Pending(current.tag)
            is UpdateState.Started -> UpdateNotification.Progress(current.tag, 0)
        }
    }

    private fun reducePending(
        current: UpdateNotification.Pending,
        updateState: UpdateState
    ): UpdateNotification {
        // From Pending, Finished stays hidden, so a reader first seen already finished produces no
        // completion notice.
        return when (updateState) {
            is UpdateState.Downloading -> UpdateNotification.Progress(
                current.tag,
                ceil(updateState.progress)
                        .toInt()
            )
            is UpdateState.Failed -> UpdateNotification.Failed(current.tag)
            is UpdateState.Finished, is UpdateState.Waiting -> current
            is UpdateState.Started -> UpdateNotification.Progress(current.tag, 0)
        }
    }

    private fun reduceFailed(
        current: UpdateNotification.Failed,
        updateState: UpdateState
    ): UpdateNotification {
        // Finished after Failed or after Progress are the transitions in this class that reach Completed.
        return when (updateState) {
            is UpdateState.Downloading -> UpdateNotification.Progress(
                current.tag,
                ceil(updateState.progress)
                        .toInt()
            )
            is UpdateState.Failed -> current
            is UpdateState.Finished -> UpdateNotification.Completed(current.tag)
            is UpdateState.Waiting -> UpdateNotification.Pending(current.tag)
            is UpdateState.Started -> UpdateNotification.Progress(current.tag, 0)
        }
    }

    private fun reduceCompleted(
        current: UpdateNotification.Completed,
        updateState: UpdateState
    ): UpdateNotification {
        // Completed lasts for one update only: the next reader state turns it back into Pending,
        // so the manager sees it once.
        return UpdateNotification.Pending(current.tag)
    }

    private fun reduceNotification(
        current: UpdateNotification,
        cardReaderState: CardReaderState
    ): UpdateNotification {
        // A reader that is not updating hides its entry, whatever state it was in.
        if (cardReaderState !is CardReaderState.CardReaderUpdating) {
            return UpdateNotification.Pending(current.tag)
        }

        val updateState = cardReaderState.updateState

        return when (current) {
            is UpdateNotification.Pending -> reducePending(current, updateState)
            is UpdateNotification.Progress -> reduceProgress(current, updateState)
            is UpdateNotification.Failed -> reduceFailed(current, updateState)
            is UpdateNotification.Completed -> reduceCompleted(current, updateState)
        }
    }

    private fun computeState(
        current: List<UpdateNotification>,
        states: List<CardReaderState>
    ): NotificationsState {
        // Iterates the readers rather than the old entries, so output follows readers order and
        // entries of removed readers vanish. The lambda never returns null, so mapNotNull keeps
        // every element until the filter.
        val list = states
            .asSequence()
            .mapNotNull {
                val entry = current.find { entry -> entry.tag == it.tag }
                val value = entry ?: UpdateNotification.Pending(it.tag)

                reduceNotification(value, it)
            }
            .filter { it !is UpdateNotification.Pending }
            .toList()

        // Loaded is only built from a non-empty list.
        return if (list.isEmpty()) NotificationsState.Empty else NotificationsState.Loaded(list)
    }

    /**
     * An Empty current state counts as having no previous entries.
     */
    internal fun reduceState(current: NotificationsState, managerState: ReadersManager.ManagerState) =
        when (managerState) {
            is ReadersManager.ManagerState.HasReadersState -> when (current) {
                is NotificationsState.Empty -> computeState(emptyList(), managerState.readers)
                is NotificationsState.Loaded -> computeState(
                    current.notifications,
                    managerState.readers
                )
            }
            else -> NotificationsState.Empty
        }
}
