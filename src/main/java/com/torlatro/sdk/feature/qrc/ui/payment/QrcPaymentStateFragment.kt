/*
 * Base fragment for the payment result screen. It inflates one layout, binds the title, subtitle
 * and dismiss button in onViewCreated, and maps a failure CancelReason to title and subtitle texts
 * supplied by the subclass. renderState and showFailure use the lateinit views, so they must run
 * only after onViewCreated. After showing a failure, it posts a delayed step that hides the title
 * from accessibility once per activity-scoped ResultViewModel.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import accessibility.hideFromAccessibility
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.result.ResultStrings
import app.result.ResultViewModel
import resources.IdResources
import resources.LayoutResources
import qrc.transaction.CancelReason

abstract class QrcPaymentStateFragment : Fragment() {
    private lateinit var titleText: TextView

    private lateinit var subTitleText: TextView

    private lateinit var dismissBtn: Button

    abstract val texts: ResultStrings

    /**
     * Scoped to the activity, so the dismissed flag is shared by every fragment in that activity
     * that uses this view model.
     */
    private val viewModel by activityViewModels<ResultViewModel>()

    abstract fun onDismiss()

    /**
     * Runs revealTitle about 100 ms later through the view's handler; the Boolean returned is
     * false when the message could not be queued, and the call in showFailure ignores it.
     */
    private fun postTitleReveal(): Boolean = titleText.postDelayed({ revealTitle(this) }, 100)

    fun renderState(viewState: PaymentViewState) {
        // Only FailedState changes the screen; any other state is ignored.
        when (viewState) {
            is PaymentViewState.FailedState -> showFailure(viewState.reason)
            else -> {}
        }
    }

    fun showFailure(reason: CancelReason) {
        // The listener is set here rather than in onViewCreated, so the button does nothing until
        // a failure is shown.
        dismissBtn.setOnClickListener(::onDismissClicked)

        // CancelledByMerchant and CancelledByBuyer share the cancelled title, and any reason not
        // listed falls back to the technical error texts.
        val title = when (reason) {
            is CancelReason.CancelledByMerchant -> texts.cancelledTitle
            is CancelReason.CancelledByBuyer -> texts.cancelledTitle
            is CancelReason.NetworkError -> texts.noInternetConnectionTitle
            is CancelReason.ProductWithoutDescription -> texts.productWithoutDescriptionTitle
            is CancelReason.Timeout -> texts.previouslyTimeoutTitle
            is CancelReason.LocationFetchFailed -> texts.locationFetchingTitle
            is CancelReason.ActivationNotCompleted -> texts.onboardingNotCompletedTitle
            else -> texts.technicalErrorTitle
        }

        // A null subtitle, given for CancelledByMerchant and LocationFetchFailed, makes the branch
        // below hide the subtitle.
        val subTitle = when (reason) {
            is CancelReason.CancelledByMerchant -> null
            is CancelReason.CancelledByBuyer -> texts.cancelledByCustomerBody
            is CancelReason.NetworkError -> texts.noInternetConnectionSubTitle
            is CancelReason.ProductWithoutDescription -> texts.productWithoutDescriptionBody
            is CancelReason.Timeout -> texts.previouslyTimeoutBody
            is CancelReason.LocationFetchFailed -> null
            is CancelReason.ActivationNotCompleted -> texts.onboardingNotCompletedBody
            else -> texts.technicalErrorBody
        }

        titleText.visibility = View.VISIBLE
        titleText.setText(title)

        if (subTitle != null) {
            subTitleText.setText(subTitle)
            subTitleText.visibility = View.VISIBLE
            subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space in the layout, and marking it
            // not important for accessibility stops screen readers from reading any text left in
            // the view.
            subTitleText.visibility = View.INVISIBLE
            subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        postTitleReveal()
    }

    private fun onDismissClicked(view: View) {
        onDismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        return inflater.inflate(LayoutResources.paymentStateFragment, container, false)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        titleText = view.findViewById(IdResources.titleText)
        subTitleText = view.findViewById(IdResources.subTitleText)
        dismissBtn = view.findViewById(IdResources.dismissBtn)

        dismissBtn.setText(texts.dismissButton)
        // getString resolves the same resource, so the spoken description matches the visible
        // label; the fragment must be attached when this runs.
        dismissBtn.contentDescription = getString(texts.dismissButton)
    }

    private companion object {
        // Applied only once per shared view model, even if the state is rendered again.
        fun revealTitle(it: QrcPaymentStateFragment) {
            // The flag is set before the view is touched, so any later call returns here, even one
            // from a different fragment instance that shares the view model.
            if (it.viewModel.dismissed) return
            it.viewModel.dismissed = true
            it.titleText.hideFromAccessibility()
        }
    }
}
