package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.auth.Auth
import store.StateStore
import java.util.UUID

/**
 * A refund waiting for the user's verification before it goes to the backend. Its [authState]
 * asks for [Auth] until the verification screen approves or declines it; [perform] hands that
 * answer to [onAction].
 */
class Refund(val id: UUID, auth: Auth, private val onAction: (RefundAction) -> Unit) {

    sealed class AuthState {
        class AuthRequired(val auth: Auth) : AuthState()

        object Approved : AuthState()

        object Declined : AuthState()
    }

    interface RefundAction {
        enum class Actions : RefundAction { Approve, Decline }
    }

    val authState = StateStore<AuthState>(AuthState.AuthRequired(auth))

    /** Only the first answer counts; a refund already approved or declined ignores the rest. */
    fun perform(action: RefundAction) {
        if (authState.value !is AuthState.AuthRequired) return
        authState.update(if (action == RefundAction.Actions.Approve) AuthState.Approved else AuthState.Declined)
        onAction(action)
    }
}
