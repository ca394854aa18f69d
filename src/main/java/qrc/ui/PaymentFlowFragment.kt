/*
 * Runs a payment flow by reading the payment action from featureHost, building an activity-scoped
 * PaymentViewModel from its checkout and reference, and observing its state. Each state becomes
 * either a child screen or a result handed back to featureHost. Subclasses supply the selection
 * screen and may override how payments and cancel reasons become results, while the back button is
 * routed to the view model's cancel.
 */
package qrc.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.torlatro.sdk.feature.qrc.QrcAction
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.model.QrcPaymentImpl
import com.torlatro.sdk.feature.qrc.model.withReference
import com.torlatro.sdk.feature.qrc.ui.payment.QrcPaymentResult
import com.torlatro.sdk.feature.qrc.ui.payment.toFailureReason
import com.torlatro.sdk.ui.TorlatroResult
import navigation.BaseFeatureFragment as BaseTorlatroFragment
import resources.IdResources
import resources.LayoutResources
import qrc.transaction.CancelReason

abstract class PaymentFlowFragment : BaseTorlatroFragment() {
    /**
     * Holds the simple class name of the child last placed in the container, so a repeated state
     * does not replace a screen of the same class.
     */
    private var currentFragmentName: String? = null

    /**
     * Resolved on first use, which happens when the view model factory reads checkout; throws
     * IllegalArgumentException if the host's action is any other kind.
     */
    private val paymentAction: QrcAction.QrcPayment by lazy {
        requireNotNull(featureHost.action as? QrcAction.QrcPayment) {
            "The Action must be of type QrcPayment"
        }
    }

    val checkout: QrcCheckout
        get() = paymentAction.checkout

    val paymentId: String?
        get() = paymentAction.reference

    /**
     * Scoped to the activity, so children calling activityViewModels() without a factory share
     * this instance; the factory runs only when none exists yet for the activity.
     */
    private val viewModel: PaymentViewModel by activityViewModels {
        PaymentViewModel.Factory(checkout, paymentId)
    }

    abstract fun createSelectionFragment(): ToolbarFragment

    private fun showFragment(fragment: Fragment) {
        val fragmentName = fragment::class.java.simpleName
        // Example: two SelectionState emissions each create a new fragment, but the second has the
        // same class name, so it is dropped and the first screen keeps its state.
        if (currentFragmentName != fragmentName) {
            childFragmentManager.beginTransaction()
                .replace(IdResources.paymentFlowContainer, fragment)
                .commit()
            currentFragmentName = fragmentName
        }
    }

    private fun handleCompleted(state: PaymentState.CompletedState) {
        val payment = state.payment
        featureHost.finish(toResult(payment))
    }

    private fun handleFailed(state: PaymentState.FailedState) {
        // The result is delivered in every case, but the host finishes only when the state asks;
        // otherwise the flow stays open to show a failure screen.
        featureHost.deliverResult(toFailureResult(state.reason))
        if (state.finish) {
            featureHost.finish()
        }
    }

    private fun cancelPayment() {
        featureHost.finish()
    }

    private fun showSelection() {
        showFragment(createSelectionFragment())
    }

    private fun handleState(state: PaymentState) {
        when (state) {
            is PaymentState.InitialState -> Unit
            is PaymentState.SelectionState -> showSelection()
            is PaymentState.FailedState -> handleFailed(state)
            is PaymentState.CompletedState -> handleCompleted(state)
            is PaymentState.InvalidState -> cancelPayment()
            is PaymentState.LoadingState -> Unit
        }
    }

    open fun toResult(payment: QrcPayment): TorlatroResult =
        QrcPaymentResult.Completed(
            when (payment) {
                is QrcPaymentImpl -> payment.withReference(paymentId.orEmpty())
                else -> payment
            }
        )

    open fun toFailureResult(reason: CancelReason): TorlatroResult =
        when (reason) {
            // Both cancellation sides map to the plain Cancelled result; every other reason
            // becomes Failed with the converted reason.
            CancelReason.CancelledByBuyer -> TorlatroResult.Cancelled
            CancelReason.CancelledByMerchant -> TorlatroResult.Cancelled
            else -> QrcPaymentResult.Failed(reason.toFailureReason())
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutResources.paymentFlowFragment, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, stateObserver)
        viewModel.start()
        // Back press cancels the payment instead of leaving the screen
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // The callback is bound to viewLifecycleOwner, so it is removed with the view and a
            // recreated view registers one new callback.
            viewModel.cancel()
        }
    }

    private val stateObserver = Observer<PaymentState> {
        it?.let(::handleState)
    }
}
