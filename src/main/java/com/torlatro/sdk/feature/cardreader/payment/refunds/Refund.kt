/*
 * Declares the refund contract: an id, a read-only observable State, and dispatch for Action2
 * inputs. State and Action2 are sealed, so reducers over them can use an exhaustive when. Each
 * toString returns only the class name, so logging a state or action prints no RefundInfo, payload
 * or reason.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import java.util.UUID
import state.observable.Observable

interface Refund {
    val id: UUID
    val state: Observable<State>

    fun dispatch(action: Action2)

    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        class WaitingConfirmation(val refundInfo: RefundInfo) : State() {
            override fun toString(): String = "WaitingConfirmation"
        }

        class Refunding(val refundInfo: RefundInfo) : State() {
            override fun toString(): String = "Refunding"
        }

        class Failed(val refundInfo: RefundInfo, val reason: RefundFailureReason) : State() {
            override fun toString(): String = "Failed"
        }

        class Completed(val refundInfo: RefundInfo, val payload: RefundPayload) : State() {
            override fun toString(): String = "Completed"
        }
    }

    sealed class Action2 {
        object Start : Action2() {
            override fun toString(): String = "Start"
        }

        object Cancel : Action2() {
            override fun toString(): String = "Cancel"
        }

        object Confirm : Action2() {
            override fun toString(): String = "Confirm"
        }

        /**
         * These inputs carry the backend outcome and are distinct from the State classes of the
         * same names; Completed brings the payload and Failed the reason that the matching states
         * keep.
         */
        sealed class ResultAction : Action2() {
            class Completed(val payload: RefundPayload) : ResultAction() {
                override fun toString(): String = "Completed"
            }

            class Failed(val reason: RefundFailureReason) : ResultAction() {
                override fun toString(): String = "Failed"
            }
        }
    }
}
