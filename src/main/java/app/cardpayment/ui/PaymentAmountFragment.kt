/*
 * Shows the payment amount screen while a card reader payment runs, filling it from reader states
 * delivered to the card-removed and closed callbacks. The view is found and styled once in
 * onViewCreated; each callback then binds amount, installments and battery icon, sets the status
 * text and releases the postponed enter transition. High-contrast themes hide both payment-method
 * icon rows and move the amount down, and USD payments add a terms footer. The companion object
 * acts as a no-argument factory for the screen.
 */
package app.cardpayment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import cardreader.CardReaderStrings
import cardreaderui.AttrIds
import cardreaderui.DimenIds
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import app.cardpayment.EntryMode
import app.cardpayment.ReaderInfo
import app.cardpayment.PaymentConfig
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.view.ContrastSpinnerView
import money.MoneyFormatter
import java.util.Currency
import java.util.Locale
import java.util.concurrent.TimeUnit
import payment.reader.ReaderStateMachine.ReaderState
import app.ui.theming.getResourceIdAttr
import app.ui.theming.isHighContrastEnabled
import app.ui.theming.styleAmount

class PaymentAmountFragment : PaymentViewBinder() {

    private lateinit var root: ViewGroup

    private lateinit var contrastSpinner: ContrastSpinnerView

    private lateinit var amountView: OttoTotalAmountComponent

    private lateinit var installmentsView: TextView

    private lateinit var statusText: TextView

    private lateinit var lowBatteryIcon: ImageView

    private lateinit var termsFooter: TextView

    private lateinit var methodsIconHeader: ConstraintLayout

    private lateinit var methodsIconFooter: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition waits until a reader callback has bound the amount, or one second
        // at most, so the screen does not animate in empty.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentPaymentAmount, container, false)
    }

    /**
     * Every view field is looked up here, so the reader callbacks must not run before this method.
     */
    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view.findViewById(IdResources.paymentAmountRoot)
        contrastSpinner = view.findViewById(IdResources.paymentAmountSpinner)
        amountView = view.findViewById(IdResources.paymentAmountView)
        installmentsView = view.findViewById(IdResources.paymentAmountInstallments)
        lowBatteryIcon = view.findViewById(IdResources.paymentAmountLowBattery)
        statusText = view.findViewById(IdResources.paymentAmountStatus)
        termsFooter = view.findViewById(IdResources.termsFooter)
        methodsIconHeader = view.findViewById(IdResources.paymentMethodsHeader)
        methodsIconFooter = view.findViewById(IdResources.paymentMethodsFooter)

        val highContrast = requireContext().theme.isHighContrastEnabled
        // Styling is applied only if the theme defines the total amount style attribute; otherwise
        // the component keeps its layout style.
        requireContext().theme.getResourceIdAttr(AttrIds.totalAmountStyle)?.let {
            amountView.styleAmount(highContrast, it)
        }
        if (highContrast) {
            methodsIconHeader.visibility = View.GONE
            methodsIconFooter.visibility = View.GONE
            moveAmountBelowHeader()
        }

        val amountLayoutRatio = this.readGuidelinePercent(this, -1f)

        // -1 means no ratio is set, so the guideline from the layout is kept
        if (amountLayoutRatio == -1f) {
            return
        }

        val guidelineView = view.findViewById<Guideline>(IdResources.amountGuideline)
        guidelineView.setGuidelinePercent(amountLayoutRatio)
    }

    /**
     * Clones the root's current constraints so only the amount's top margin changes and every
     * other constraint stays as laid out.
     */
    private fun moveAmountBelowHeader() {
        val lp = amountView.layoutParams as ConstraintLayout.LayoutParams
        val set = ConstraintSet()
        set.clone(root as ConstraintLayout)
        set.setMargin(amountView.id, ConstraintSet.TOP, resources.getDimensionPixelSize(DimenIds.amountTopMargin))
        set.applyTo(root as ConstraintLayout)
        // The layout params read before the constraint set was applied are assigned back to the
        // amount view.
        amountView.layoutParams = lp
    }

    /**
     * Data is bound before the transition starts, so the first visible frame already shows the
     * amount and status.
     */
    override fun onCardRemoved(state: ReaderState.CardEntryModeState) {
        bindPaymentInfo(state.info, state.cardReaderInfo)
        statusText.setText(
            if (state.cardEntryMode == EntryMode.Contactless) {
                CardReaderStrings.contactlessStatus
            } else {
                StringIds.defaultStatus
            },
        )
        startPostponedEnterTransition()
        showUsdTerms(state.info.currency)
    }

    /**
     * Binds the same payment data as the card-removed path but always shows the default status and
     * never the USD terms.
     */
    override fun onClosed(state: ReaderState.AuthorizingStateBase) {
        bindPaymentInfo(state.info, state.cardReaderInfo)
        statusText.setText(StringIds.defaultStatus)
        startPostponedEnterTransition()
    }

    private fun bindPaymentInfo(info: PaymentConfig, cardReaderInfo: ReaderInfo) {
        showLowBatteryIcon(lowBatteryIcon, cardReaderInfo)
        showInstallments(installmentsView, info, ::formatItemLabel)
        // The amount is formatted in the payment's currency with the device's default locale, not
        // a locale from the payment data.
        amountView.bindOttoAmount(
            MoneyFormatter.MoneyFormatBuilder()
                .currency(info.currency)
                .locale(Locale.getDefault())
                .build()
                .format(info.amount),
        )
    }

    /**
     * For currencies other than USD nothing changes, so the footer and icon rows keep whatever
     * visibility they had.
     */
    private fun showUsdTerms(currency: Currency) {
        if (currency.currencyCode == "USD") {
            termsFooter.visibility = View.VISIBLE
            termsFooter.text = getString(StringIds.usdTermsFormat, getString(StringIds.usdTermsArgument))
            // Keeps the header icons hidden under high contrast, as set in onViewCreated, while
            // the footer icons give way to the terms text.
            methodsIconHeader.visibility =
                if (requireContext().theme.isHighContrastEnabled) View.GONE else View.VISIBLE
            methodsIconFooter.visibility = View.GONE
        }
    }

    /**
     * Implementing a function type lets the class name be passed wherever a factory returning a
     * fresh payment fragment is expected.
     */
    companion object : () -> BasePaymentFragment {
        override fun invoke(): BasePaymentFragment = PaymentAmountFragment()
    }
}
