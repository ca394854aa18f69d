/*
 * Tracks whether the notification is Shown or Hidden and passes only real transitions on to the
 * UpdateListener. perform reduces the action against the current state inside state.update, and
 * mutate compares the old and new states to choose the listener call. Show while Shown and Hide
 * while Hidden return the current object, so repeated actions make no extra calls.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import app.notification.update.UpdateListener
import state.observable.MutableState

internal class UpdateNotificationWorkerLinkerImpl(
    private val workManagerWrapper: UpdateListener,
) : UpdateNotificationWorkerLinker {

    internal sealed class State {
        object Hidden : State()
        object Shown : State()
    }

    private val state = MutableState.create<State>(State.Hidden, ::mutate)

    override fun perform(
        action: UpdateNotificationWorkerLinker.Action,
    ) {
        state.update {
            reduce(it, action)
        }
    }

    /**
     * The start state is Hidden, so the first Show causes a call, while an early Hide leaves the
     * state as it was.
     */
    internal fun mutate(old: State, new: State) {
        if (old !is State.Shown && new is State.Shown) {
            workManagerWrapper.onFinished()
        }
        if (old !is State.Hidden && new is State.Hidden) {
            workManagerWrapper.onStarted()
        }
    }

    private fun reduceShown(
        current: State.Shown,
        action: UpdateNotificationWorkerLinker.Action
    ): State {
        return when (action) {
            is UpdateNotificationWorkerLinker.Action.Show -> current
            is UpdateNotificationWorkerLinker.Action.Hide -> State.Hidden
        }
    }

    private fun reduceHidden(
        current: State.Hidden,
        action: UpdateNotificationWorkerLinker.Action
    ): State {
        return when (action) {
            is UpdateNotificationWorkerLinker.Action.Show -> State.Shown
            is UpdateNotificationWorkerLinker.Action.Hide -> current
        }
    }


    internal fun reduce(current: State, action: UpdateNotificationWorkerLinker.Action) =
        when (current) {
            is State.Hidden -> reduceHidden(current, action)
            is State.Shown -> reduceShown(current, action)
        }
}
