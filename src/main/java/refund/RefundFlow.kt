package refund

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.refunds2.PaymentRefundsViewModel
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundInfo
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload
import com.zalsavel.android.auth.Auth
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.payments.android.payment.refunds.Refund
import com.zalsavel.payments.android.payment.refunds.RefundVerifyActivity
import com.zalsavel.payments.android.readers.core.auth.AuthScopes
import com.zalsavel.payments.android.sdk.SdkComponents
import com.zalsavel.payments.android.sdk.refunds.RefundsActivity
import app.remote.TransactionType
import state.observable.Observer

/**
 * The refund screen's flow: runs one refund through the card-reader feature's refunds (see
 * [PaymentRefundsViewModel]) and reduces its progress to the steps the screen shows. A confirmed
 * refund goes to the backend once the user holds a token granting the refund scopes; without one
 * the verification screen asks the user first.
 */
class RefundFlow(
    private val refunds: PaymentRefundsViewModel,
    private val auth: TorlatroAuth = TorlatroAuth.instance,
) {

    sealed class State {
        /** Before Start, or while the refund is being scheduled or looked up. */
        object Idle : State()

        /** The refund waits for the user's confirmation. */
        object Ready : State()

        object Processing : State()

        class Failed(val reason: RefundFailureReason) : State()

        class Completed(val payload: RefundPayload) : State()
    }

    sealed class Action {
        class Start(val refundInfo: RefundInfo) : Action()

        /** The user confirmed the refund on [activity]; [receiptNumber] is the request's, if any. */
        class Confirm(val activity: Activity, val receiptNumber: Int?) : Action()

        object Stop : Action()
    }

    private val source = MutableLiveData<State>(State.Idle)

    private val main = Handler(Looper.getMainLooper())

    private var refundInfo: RefundInfo? = null

    /**
     * Set once the user confirmed (and verified) the refund. The screen stops its flow while the
     * verification screen is on top, so the same refund found waiting again is confirmed again;
     * starting another refund clears it.
     */
    private var confirmed = false

    val state: LiveData<State>
        get() = source

    /** The refund reports from the events loop, so its states are posted to the main thread. */
    private val observer = Observer<PaymentRefundsViewModel.State> {
        if (confirmed && it is PaymentRefundsViewModel.State.WaitingConfirmation) main.post { confirm() }
        source.postValue(map(it))
    }

    init {
        refunds.state.observe(observer)
    }

    fun dispatch(action: Action) {
        when (action) {
            is Action.Start -> {
                if (action.refundInfo.refundId != refundInfo?.refundId) confirmed = false
                refundInfo = action.refundInfo
                refunds.dispatch(PaymentRefundsViewModel.Intent.Start(action.refundInfo))
            }
            is Action.Confirm -> {
                val scopes = AuthScopes.forGroup(TransactionType.Refund)
                auth.getAccessTokenOrNullAsync(*scopes, exactScope = false) { token ->
                    main.post { if (token != null) confirm() else verify(action.activity) }
                }
            }
            is Action.Stop -> refunds.dispatch(PaymentRefundsViewModel.Intent.Stop)
        }
    }

    private fun confirm() {
        confirmed = true
        refunds.dispatch(PaymentRefundsViewModel.Intent.Confirm())
    }

    /**
     * Opens the verification screen on [activity] for the refund; approved, the refund is
     * confirmed, declined, it waits for confirmation again.
     */
    private fun verify(activity: Activity) {
        val info = refundInfo ?: return
        val verifications = SdkComponents.refundVerifyViewModel
        lateinit var refund: Refund
        refund = Refund(info.refundId, Auth.create(auth)) { action ->
            verifications.remove(refund)
            if (action == Refund.RefundAction.Actions.Approve) confirm() else source.postValue(State.Ready)
        }
        verifications.add(refund)
        activity.startActivity(
            Intent(activity, RefundsActivity::class.java).putExtra(RefundVerifyActivity.KEY_REFUND_ID, info.refundId)
        )
    }

    private fun map(state: PaymentRefundsViewModel.State): State = when (state) {
        is PaymentRefundsViewModel.State.WaitingConfirmation -> State.Ready
        is PaymentRefundsViewModel.State.Refunding -> State.Processing
        is PaymentRefundsViewModel.State.Failed -> State.Failed(state.reason)
        is PaymentRefundsViewModel.State.Completed -> State.Completed(state.payload)
        else -> State.Idle
    }
}
