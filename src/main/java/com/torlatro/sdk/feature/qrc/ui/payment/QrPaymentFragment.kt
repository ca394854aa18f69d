/*
 * Hosts a QR code payment flow. It reads the checkout, id and reference from the host's action,
 * swaps the child fragment shown in its container, and turns payment view states into results
 * delivered to featureHost. handleState is the entry point: states before the outcome show
 * contentFragment, a completed payment delivers a completed result, a failed one delivers a cancel
 * or failure result, and the invalid and finish states end the host. currentChildName records the
 * class of the last committed child, so repeated states do not replace it again.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torlatro.sdk.feature.qrc.QrcAction
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.model.QrcPaymentImpl
import com.torlatro.sdk.feature.qrc.model.withReference
import com.torlatro.sdk.ui.TorlatroResult
import navigation.BaseFeatureFragment
import res.IdResources
import res.LayoutResources
import permissions.requirements.RequirementsFragment
import qrc.transaction.CancelReason
import java.util.UUID

public abstract class QrPaymentFragment : BaseFeatureFragment() {
    internal abstract val contentFragment: ToolbarFragment
    private var currentChildName: String? = null
    public companion object

    /**
     * Resolved on first use; requireNotNull throws IllegalArgumentException if the host's action
     * is not a QrcPayment.
     */
    private val paymentAction: QrcAction.QrcPayment by lazy {
        requireNotNull(featureHost.action as? QrcAction.QrcPayment) { "The Action must be of type QrcPayment" }
    }

    internal fun getCheckout(): QrcCheckout {
        // Throws IllegalArgumentException when the action carries no checkout.
        return requireNotNull(paymentAction.checkout) { "This field is mandatory" }
    }

    internal fun getPaymentId(): UUID {
        return paymentAction.uuid
    }

    internal fun getReference(): String? {
        return paymentAction.reference
    }

    internal fun swapChildFragment(childFragment: Fragment) {
        // Matching is by class name, so a new instance of a class that is already shown is
        // dropped; the first call always commits.
        val tag = childFragment.javaClass.name
        if (currentChildName == tag) {
            return
        }
        currentChildName = tag
        childFragmentManager.beginTransaction()
            .replace(IdResources.fragmentContainer, childFragment)
            .commit()
    }

    /**
     * Only a QrcPaymentImpl gets the action's reference attached, with a missing reference turned
     * into an empty string; other payments pass through unchanged.
     */
    internal open fun toCompletedResult(value: QrcPayment): TorlatroResult {
        return QrcPaymentResult.Completed(when (value) {
            is QrcPaymentImpl -> value.withReference(getReference().orEmpty())
            else -> value
        })
    }

    /**
     * Cancellation by the buyer or by the merchant maps to a plain Cancelled result; every other
     * reason becomes a Failed result with its mapped failure reason.
     */
    internal open fun toFailedResult(value: CancelReason): TorlatroResult {
        return when (value) {
            CancelReason.CancelledByBuyer -> TorlatroResult.Cancelled
            CancelReason.CancelledByMerchant -> TorlatroResult.Cancelled
            else -> QrcPaymentResult.Failed(value.toFailureReason())
        }
    }

    /**
     * Handles CompletedState: it delivers the completed result without finishing the host.
     */
    private fun handleFailed(value: PaymentViewState.CompletedState) {
        featureHost.deliverResult(toCompletedResult(value.payment))
    }

    /**
     * Handles FailedState: the result is delivered first; then the host is finished, or, when the
     * requirements screen is showing, the content fragment is restored.
     */
    private fun handleCancelled(value: PaymentViewState.FailedState) {
        featureHost.deliverResult(toFailedResult(value.reason))
        if (value.finish) {
            featureHost.finish()
        } else if (currentChildName == RequirementsFragment::class.java.name) {
            swapChildFragment(contentFragment)
        }
    }

    private fun handleDismissed() {
        featureHost.finish()
    }

    private fun handleClosed() {
        featureHost.finish()
    }

    private fun showDefaultChild() {
        swapChildFragment(contentFragment)
    }

    /**
     * States not listed here are ignored.
     */
    internal fun handleState(value: PaymentViewState) {
        when (value) {
            is PaymentViewState.StartingState,
            is PaymentViewState.InProgressState,
            is PaymentViewState.ScannedState,
            is PaymentViewState.AuthorizingState -> showDefaultChild()

            is PaymentViewState.FailedState -> handleCancelled(value)
            is PaymentViewState.CompletedState -> handleFailed(value)
            is PaymentViewState.InvalidState -> handleClosed()
            is PaymentViewState.FinishState -> handleDismissed()
            else -> return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutResources.fragmentQrcPayment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
