/*
 * Shows a card-refund confirmation screen and reports the outcome to the feature host.
 * onViewCreated looks up the views, shows a fetching placeholder and subscribes to the
 * activity-scoped view model's state. onStart then starts the view model with the host's refund
 * action and the feature's refunds config. Each state either fills in the amounts and info rows
 * and enables confirmation, locks the screen while refunding, or finishes the host with a
 * RefundResult. System back and toolbar navigation both go through one guard that is closed while
 * a refund runs.
 */
package com.torlatro.sdk.feature.cardreader.ui.refunds

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.refunds.RefundsViewModel
import app.refunds2.PaymentRefundsViewModel.Intent
import app.refunds2.PaymentRefundsViewModel.State
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundFailureReason
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundInfo
import com.torlatro.sdk.feature.cardreader.payment.refunds.RetrieveCardPaymentFailureReason
import com.torlatro.sdk.feature.cardreader.ui.CardAction
import com.torlatro.sdk.feature.cardreader.ui.CardReaderAction
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import com.torlatro.sdk.feature.cardreader.ui.util.cardTypeIcon
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmount
import errors.FeatureNotFoundException
import navigation.BaseFeatureFragment
import java.text.DateFormat
import java.util.Currency
import java.util.Date

class RefundFragment : BaseFeatureFragment() {

    private lateinit var taxAmountTextView: TextView
    private lateinit var taxDescTextView: TextView
    private lateinit var amountTextView: TextView
    private lateinit var amountDescTextView: TextView
    private lateinit var confirmRefundButton: Button
    private lateinit var dateInfoContainer: View
    private lateinit var cardInfoContainer: View
    private lateinit var receiptInfoContainer: View
    private lateinit var toolbar: Toolbar

    /**
     * Scoped to the activity through activityViewModels, so the same instance outlives this
     * fragment's view and is shared with other fragments of the activity.
     */
    private val viewModel2: RefundsViewModel by activityViewModels()

    private fun onConfirmClick() {
        viewModel2.dispatch(Intent.Confirm())
    }

    /**
     * Toolbar navigation and system back share dismissIfPossible, so both obey the same refund
     * lock.
     */
    private fun onToolbarNavigate() {
        dismissIfPossible()
    }

    private fun handleBack() {
        dismissIfPossible()
    }

    /**
     * Resolved on first use, which is in onStart. A host action that is not a CardRefund throws
     * instead of yielding null.
     */
    private val cardRefund by lazy {
        (featureHost.action as? CardAction.CardRefund)
            ?: throw IllegalArgumentException("The Action must be of type CardRefund")
    }

    /**
     * A FeatureNotFoundException raised while reading the host's feature config is rethrown as
     * IllegalArgumentException.
     */
    private val cardReaderFeature by lazy {
        try {
            featureHost.featureConf as CardReaderFeature
        } catch (e: FeatureNotFoundException) {
            throw IllegalArgumentException("The feature can't be found")
        }
    }

    // Back navigation is blocked while a refund is in progress
    private var backPressEnabled = false

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(LayoutIds.fragment_refund, container, false)

    /**
     * Runs on every start, paired with the Stop intent in onStop. The lazy cardRefund and
     * cardReaderFeature are first resolved here and can throw.
     */
    override fun onStart() {
        super.onStart()
        viewModel2.start(cardRefund, cardReaderFeature.refunds)
    }

    override fun onStop() {
        super.onStop()
        viewModel2.dispatch(Intent.Stop)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        taxDescTextView = view.findViewById(IdResources.tax_desc)
        taxAmountTextView = view.findViewById(IdResources.tax_amount)
        amountTextView = view.findViewById(IdResources.amount)
        amountDescTextView = view.findViewById(IdResources.amount_desc)
        confirmRefundButton = view.findViewById(IdResources.confirm_refund_button)
        dateInfoContainer = view.findViewById(IdResources.date_info_container)
        cardInfoContainer = view.findViewById(IdResources.card_info_container)
        receiptInfoContainer = view.findViewById(IdResources.receipt_info_container)

        toolbar = view.findViewById(IdResources.toolbar)

        // Placeholder text and a disabled button stay until a WaitingConfirmation state binds real
        // data.
        showFetchingState()
        confirmRefundButton.isEnabled = false
        confirmRefundButton.setOnClickListener { onConfirmClick() }
        toolbar.setNavigationOnClickListener { onToolbarNavigate() }

        // Bound to viewLifecycleOwner so updates stop once the view and its lateinit references
        // are destroyed. LiveData hands the latest state to a newly active observer, so a state
        // emitted earlier is still rendered.
        viewModel2.state.observe(viewLifecycleOwner, stateObserver)

        // This enabled callback consumes every back press. While backPressEnabled is false,
        // handleBack does nothing and the press is swallowed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
        ) { handleBack() }
    }

    /**
     * Forces the row visible because bindRefundDetails hides rows with GONE when their value is
     * missing. The right icon is hidden when no icon is passed.
     */
    private fun bindInfoRow(
        itemView: View,
        leftIcon: Drawable?,
        rightIcon: DrawableWithDescription?,
        text: String,
        content: String
    ) {
        val iconView: ImageView = itemView.findViewById(IdResources.info_row_icon)
        val rightIconView: ImageView = itemView.findViewById(IdResources.info_row_right_icon)
        val textView: TextView = itemView.findViewById(IdResources.info_row_title)
        val contentView: TextView = itemView.findViewById(IdResources.info_row_content)
        itemView.visibility = View.VISIBLE
        textView.text = text
        contentView.text = content
        iconView.setImageDrawable(leftIcon)
        rightIconView.setImageDrawable(rightIcon?.icon)
        rightIconView.contentDescription = rightIcon?.contentDescription
        rightIconView.visibility = if (rightIcon == null) View.GONE else View.VISIBLE
    }

    /**
     * Pairs an icon with the accessibility text set on the right-hand ImageView.
     */
    data class DrawableWithDescription(
        val contentDescription: String?,
        val icon: Drawable?,
    )

    /**
     * Only a CardReaderAction.Refund carries a tax amount. Any other CardRefund gives null, which
     * hides both tax views.
     */
    private val taxAmount: Long?
        get() = (cardRefund as? CardReaderAction.Refund)?.taxAmount

    /**
     * The action's receipt number is shown in the receipt row. It is null for other action types,
     * and then that row is hidden.
     */
    private val transactionId: String?
        get() = (cardRefund as? CardReaderAction.Refund)?.receiptNumber

    /**
     * States not listed are ignored for rendering, but they still update backPressEnabled below.
     */
    private fun handleState(state: State) {
        when (state) {
            is State.WaitingConfirmation -> showRefundInfo(state.refundInfo)
            is State.Refunding -> showRefunding()
            is State.Failed -> onRefundFailed(state)
            is State.RetrievePaymentFailed -> onRetrieveFailed(state)
            is State.Completed -> onRefundSucceeded(state)
            else -> Unit
        }
        // Re-evaluated after every state, so only Refunding blocks leaving. Any later state
        // reopens it.
        backPressEnabled = state !is State.Refunding
    }

    /**
     * backPressEnabled starts false, so back and toolbar navigation do nothing until the first
     * state has been handled.
     */
    private fun dismissIfPossible() {
        if (backPressEnabled) featureHost.finish()
    }

    /**
     * Finishes the host with the completed payload. The Log calls only trace the state.
     */
    private fun onRefundSucceeded(result: State.Completed) {
        Log.d("####", "Refund succeeded -> $result")
        Log.d("####", "Refund succeeded -> ${result.payload}")
        Log.d("####", "Refund succeeded -> ${result.refundInfo}")

        featureHost.finish(RefundResult.Completed(result.payload))
    }

    /**
     * Passes the view model's failure reason unchanged to the host.
     */
    private fun onRefundFailed(error: State.Failed) {
        Log.d("####", "Error refund failed -> $error")
        Log.d("####", "Error refund failed -> ${error.reason}")
        Log.d("####", "Error refund failed -> ${error.refundInfo}")
        featureHost.finish(RefundResult.Failed(error.reason))
    }

    /**
     * Disabling the button prevents a second Confirm intent while the refund is running.
     */
    private fun showRefunding() {
        confirmRefundButton.setText(StringIds.refund_in_progress)
        confirmRefundButton.isEnabled = false
    }

    /**
     * Maps each retrieve-failure kind to the RefundFailureReason of the same name and keeps its
     * description. The when has no else, so it must cover every subtype to compile.
     */
    private fun onRetrieveFailed(result: State.RetrievePaymentFailed) {
        val failureReason = when (val reason = result.reason) {
            is RetrieveCardPaymentFailureReason.NotFound -> RefundFailureReason.NotFound(reason.description)
            is RetrieveCardPaymentFailureReason.NetworkError -> RefundFailureReason.NetworkError(reason.description)
            is RetrieveCardPaymentFailureReason.NotAuthorized -> RefundFailureReason.NotAuthorized(reason.description)
            is RetrieveCardPaymentFailureReason.TechnicalError -> RefundFailureReason.TechnicalError(reason.description)
        }
        featureHost.finish(RefundResult.Failed(failureReason))
    }

    @SuppressLint("SetTextI18n")
    private fun showFetchingState() {
        // Reuses the amount description view as a loading message until bindAmounts replaces it.
        amountDescTextView.text = "Fetching transaction information"
    }

    private val stateObserver = Observer<State> { handleState(it) }

    private fun bindRefundDetails(
        timestamp: Date?,
        lastDigits: String?,
        cardType: String?,
        transactionId: String?,
    ) {
        val theme = requireActivity().theme
        if (timestamp != null) {
            // LONG date style with SHORT time style, in the default locale.
            val dateFormatter = DateFormat.getDateTimeInstance(
                DateFormat.LONG,
                DateFormat.SHORT,
            )

            bindInfoRow(
                itemView = dateInfoContainer,
                leftIcon = VectorDrawableCompat.create(
                    resources,
                    DrawableResources.ic_date,
                    theme
                ),
                rightIcon = null,
                getString(StringIds.refund_date_title),
                dateFormatter.format(timestamp),
            )
        } else {
            dateInfoContainer.visibility = View.GONE
        }

        if (lastDigits != null) {
            // cardTypeIcon picks the drawable id from the card type. The same card type string
            // becomes the icon's content description.
            val cardImageResId = cardTypeIcon(cardType)
            bindInfoRow(
                itemView = cardInfoContainer,
                leftIcon = VectorDrawableCompat.create(
                    resources,
                    DrawableResources.ic_card,
                    theme
                ),
                rightIcon = DrawableWithDescription(cardType, VectorDrawableCompat.create(resources, cardImageResId, theme)),
                getString(StringIds.refund_card_title),
                "\u2022\u2022\u2022\u2022 $lastDigits",
            )
        } else {
            cardInfoContainer.visibility = View.GONE
        }

        if (transactionId != null) {
            bindInfoRow(
                itemView = receiptInfoContainer,
                leftIcon = VectorDrawableCompat.create(
                    resources,
                    DrawableResources.ic_receipt,
                    theme
                ),
                rightIcon = null,
                getString(StringIds.refund_receipt_title),
                transactionId,
            )
        } else {
            receiptInfoContainer.visibility = View.GONE
        }
    }

    private fun bindAmounts(
        currency: Currency,
        amountToRefund: Long,
        amount: Long,
        taxAmount: Long?,
    ) {
        val amountToRefundString = formatAmount(currency, amountToRefund)
        val amountString = formatAmount(currency, amount)

        amountTextView.text = amountToRefundString
        // The template has two %@ slots. The first is filled with the refund amount, and the
        // remaining ones with the full payment amount, both in bold. For example, "Refund %@ of
        // %@" with 5.00 and 20.00 becomes "Refund <b>5.00</b> of <b>20.00</b>".
        amountDescTextView.text = HtmlCompat.fromHtml(
            getString(StringIds.refund_amount_description)
                .replaceFirst("%@", "<b>$amountToRefundString</b>")
                .replace("%@", "<b>$amountString</b>"),
            HtmlCompat.FROM_HTML_MODE_COMPACT,
        )

        // The tax label and value are shown or hidden together.
        if (taxAmount != null) {
            taxAmountTextView.text = formatAmount(currency, taxAmount)
            taxAmountTextView.visibility = View.VISIBLE
            taxDescTextView.visibility = View.VISIBLE
        } else {
            taxAmountTextView.visibility = View.GONE
            taxDescTextView.visibility = View.GONE
        }
    }

    private fun showRefundInfo(refundInfo: RefundInfo) {
        // Inside run, the payment is the receiver, so unqualified currency, amount, date and card
        // fields come from cardPayment. refundInfo.amount is the amount being refunded. The
        // this@RefundFragment qualifier takes the tax amount and receipt number from the
        // fragment's action.
        refundInfo.cardPayment.run {
            bindAmounts(currency, refundInfo.amount, amount, this@RefundFragment.taxAmount)
            bindRefundDetails(date, cardLastDigits, cardType, this@RefundFragment.transactionId)
        }

        // This is the only place that enables confirmation, so a refund can be confirmed only
        // after its details have been bound.
        confirmRefundButton.setText(StringIds.confirm_refund)
        confirmRefundButton.isEnabled = true
    }

    companion object
}
