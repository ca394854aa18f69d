/*
 * Shows the checkout total and a QR code for a payment in progress. The owner calls postRender
 * with an InProgressState, and the work is posted to the QR image view so it runs after layout,
 * when the view's measured size is known. updateAmount then formats the amount, sets an
 * accessibility description when a service is on, asks the subclass to draw the QR code, and
 * releases the enter transition postponed in onCreate.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import money.MoneyFormatter
import app.result.PaymentReadyTitle
import image.decode.DispatchingBitmapDecoder
import image.decode.ImageDecoder
import ui.ext.isAccessibilityServiceEnabled
import res.IdResources
import res.LayoutResources
import res.StringResources
import java.util.Locale
import java.util.concurrent.TimeUnit

internal abstract class QrCodeFragment : Fragment() {

    private lateinit var titleText: OttoTotalAmountComponent
    private lateinit var subTitleText: TextView
    protected lateinit var qrCodeView: ImageView
    private var loader: ImageDecoder? = null
    private var amountFormatter: MoneyFormatter? = null
    abstract val texts: PaymentReadyTitle

    /**
     * Implemented by subclasses; px is the square edge available, the smaller of the image view's
     * measured width and height.
     */
    abstract fun renderQrCode(value: PaymentViewState.InProgressState, px: Int)

    private fun updateAmount(value: PaymentViewState.InProgressState) {
        // Built once from the first state's currency and the device default locale, then reused; a
        // later state with a different currency still uses the first formatter.
        if (amountFormatter == null) {
            amountFormatter = MoneyFormatter.MoneyFormatBuilder()
                .currency(value.info.currency)
                .locale(Locale.getDefault()).build()
        }
        // Example: a 600 by 480 view gives px 480. Before layout both values are 0, which is why
        // callers go through postRender.
        val px = Math.min(qrCodeView.measuredWidth, qrCodeView.measuredHeight)
        val formattedAmount = amountFormatter?.format(value.info.checkout.amount)
        formattedAmount?.also {
            titleText.bindOttoAmount(it)
        }
        // The #TotalAmount placeholder in the description string is replaced with the spannable
        // formatting of the same amount.
        if (requireContext().isAccessibilityServiceEnabled()) {
            val accessibilityStanza: SpannableString? = amountFormatter?.formatSpannable(value.info.checkout.amount)
            titleText.setCurrencyGroupDescription(
                getString(StringResources.totalAmountContentDescription).replace("#TotalAmount", accessibilityStanza.toString())
            )
        }
        renderQrCode(value, px)
        startPostponedEnterTransition()
    }

    /**
     * Leaves the subtitle visible but makes accessibility services skip it.
     */
    private fun hideSubTitle() {
        subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun postRender(value: PaymentViewState.InProgressState): Boolean {
        // post returns false if the runnable could not be queued.
        return qrCodeView.post {
            updateAmount(value)
        }
    }

    fun startTransition() {
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutResources.fragmentQrCode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText = view.findViewById(IdResources.qrCodeTotalAmount)
        subTitleText = view.findViewById(IdResources.qrCodeSubtitle)
        subTitleText.setText(texts.paymentReady)
        qrCodeView = view.findViewById(IdResources.qrCodeImage)
        loader = DispatchingBitmapDecoder()
        hideSubTitle()
    }
}
