/*
 * Decides the fate of one refund, picked by the id passed in the intent, and then closes the
 * screen. Each view-model state emission looks up that refund. If the intent already holds auth
 * data, the refund is approved. If it holds a failure, the refund is declined. Otherwise a handler
 * observes the refund's auth state once and starts authentication when it is required. Every path
 * that acts on the refund calls finish() afterwards.
 */
package com.zalsavel.payments.android.payment.refunds

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import com.zalsavel.android.auth.Auth
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.AuthData
import app.remote.TransactionType as ApiClientGroup
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.readers.core.auth.AuthScopes
import java.util.UUID

/**
 * Activity that represents user prompt that asks for refund approval.
 */

abstract class RefundVerifyActivity : Activity() {

    abstract val viewModel: RefundVerifyViewModel

    /**
     * Read from the intent on each access; the cast throws if the extra is missing.
     */
    private val refundId: UUID
        get() = intent.getSerializableExtra(KEY_REFUND_ID) as UUID

    /**
     * Defaults to -1 when no color extra was set, and is passed on to authenticate.
     */
    private val toolBarColor: Int
        get() = intent.getIntExtra(KEY_TOOL_BAR_COLOR, -1)

    /**
     * Keeps repeated view-model emissions from attaching more than one observer to the refund's
     * auth state.
     */
    private var authHandler: RefundAuthHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is already set here, since property initializers run during construction,
        // before onCreate.
        viewModel.state.addObserver(stateListener)
    }

    private val stateListener = object : StateObserver<RefundVerifyViewModel.LoadState> {
        override fun onNext(item: RefundVerifyViewModel.LoadState) {
            when (item) {
                is RefundVerifyViewModel.LoadState.Empty -> verifyRefund(emptyList())
                is RefundVerifyViewModel.LoadState.Loaded -> verifyRefund(item.refunds)
            }
        }
    }

    private fun verifyRefund(refunds: List<Refund>) {
        // An Empty state passes an empty list, so no refund matches and the activity finishes.
        val refund = refunds.firstOrNull { it.id == refundId }
        if (refund != null) {
            // When the intent holds both extras, the auth data wins and the refund is approved.
            if (intent?.getParcelableExtra<Parcelable>("com.zalsavel.android.auth.AuthData") != null) {
                approveRefund(refund)
            } else if (intent?.getSerializableExtra("com.zalsavel.android.auth.Failure") is Throwable) {
                declineRefund(refund)
            } else {
                if (authHandler == null) {
                    val handler = RefundAuthHandler(refund)
                    authHandler = handler
                    refund.authState.addObserver(handler)
                }
            }
        } else {
            finish()
        }
    }

    private fun approveRefund(refund:Refund){
        refund.perform(Refund.RefundAction.Actions.Approve)
        finish()
    }

    private fun declineRefund(refund:Refund){
        refund.perform(Refund.RefundAction.Actions.Decline)
        finish()
    }

    private inner class RefundAuthHandler(private val refund: Refund) : StateObserver<Refund.AuthState> {
        override fun onNext(item: Refund.AuthState) {
            // Any state other than AuthRequired finishes without approving or declining.
            if (item is Refund.AuthState.AuthRequired) {
                tryAuthenticate(item.auth)
            } else {
                finish()
            }
        }

        private fun tryAuthenticate(auth: Auth) {
            val scopes = AuthScopes.forGroup(ApiClientGroup.Refund)
            // onResult maps Success to approve and Failure to decline.
            auth.authenticate(this@RefundVerifyActivity, toolBarColor, scopes, ::onResult)
        }

        private fun onResult(result: Result<AuthData>) {
            // Errors raised while handling the result close the prompt
            try {
                when (result) {
                    is Result.Failure -> declineRefund(refund)
                    is Result.Success -> approveRefund(refund)
                }
            } catch (e: Exception) {
                finish()
            }
        }
    }


    companion object {
        /**
         * Public so callers can set the refund id; the toolbar key stays private.
         */
        const val KEY_REFUND_ID: String = "RefundVerifyActivity.REFUND_ID"
        private const val KEY_TOOL_BAR_COLOR: String = "RefundVerifyActivity.KEY_TOOL_BAR_COLOR"


    }
}
