/*
 * Collects the cardholder's signature when the payment state requires one and sends it back to the
 * payment flow. Views are bound in onViewCreated and filled from the state in onPaymentSucceeded.
 * That method also ends the postponed enter transition and prepares the analytics event that
 * clearing the pad reports. Confirm and clear stay disabled while the pad is empty.
 */
package app.cardreader.flow

import accessibility.announce
import android.content.Context
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.tracking.ReaderEventTracker
import cardreader.ui.impl.CardReaderFeature
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.IdResources
import cardreader.ui.impl.LayoutIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.models.view.SignatureView
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.cardTypeIcon
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmount
import payment.reader.ReaderStateMachine.ReaderEvent
import payment.reader.ReaderStateMachine.ReaderState
import java.util.concurrent.TimeUnit
import ui.ext.setAccessibleTouchTarget

internal class SignatureFragment2 : BasePaymentFragment() {

    /**
     * Bound in onViewCreated. It must be set before onPaymentSucceeded or any click handler
     * touches it.
     */
    private lateinit var signatureView: SignatureView

    private lateinit var cardLastDigitsTextView: TextView

    private lateinit var signatureAmountTextView: TextView

    private lateinit var signatureMerchantNameTextView: TextView

    /**
     * Null until onPaymentSucceeded runs, so clearing before that tracks nothing.
     */
    private var signedResult: app.tracking.ReaderEventTracker.ReaderEvent.ErasedSignature? = null

    private var onClearSignature: () -> Unit = {
        signedResult?.let { CardReaderFeature.instance.analytics.track(it) }
    }

    /**
     * Clears the pad first, then reports the erasure through onClearSignature.
     */
    private fun onClearClicked(view: View) {
        signatureView.clear()
        onClearSignature()
    }

    private fun onCancelClicked(view: View): Unit = dispatchViewIntent(ReaderEvent.CancelEvent)

    /**
     * Sends the current pad contents. Confirm is enabled only while the pad is not empty.
     */
    private fun onConfirmClicked(view: View) {
        val signature = signatureView.getSignature()
        dispatchViewIntent(ReaderEvent.UploadSignatureEvent(signature))
    }

    override fun onPaymentSucceeded(state: ReaderState.RequireSignatureState) {
        signatureAmountTextView.text = formatAmount(state.info.currency, state.info.amount)
        // The spoken amount divides by 100, so an amount of 1250 reads as 12.5 followed by the
        // currency code. The visible text uses formatAmount instead.
        signatureAmountTextView.contentDescription = "${state.info.amount / 100.0} ${state.info.currency}"
        cardLastDigitsTextView.text = state.cardInfo.cardLastDigits
        // Puts the card type icon at the start side only. Each 0 means no drawable at the top, end
        // or bottom.
        cardLastDigitsTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            cardTypeIcon(state.cardInfo.cardType),
            0,
            0,
            0
        )
        cardLastDigitsTextView.contentDescription = "${state.cardInfo.cardType}, ${state.cardInfo.cardLastDigits}"
        signatureMerchantNameTextView.text = state.merchantInfo.publicName
        // Captured here so that a later clear reports the payment and reader details of this
        // state.
        signedResult = ReaderEventTracker.ReaderEvent.ErasedSignature(
            state.info,
            state.cardReaderInfo
        )
        // Shows the screen once it is populated. Otherwise the one-second timeout set in onCreate
        // starts the transition.
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Postponed in onCreate, before any view exists, so the screen waits for
        // onPaymentSucceeded.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(LayoutIds.fragmentSignature, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        signatureView = view.findViewById(IdResources.signatureView)
        cardLastDigitsTextView = view.findViewById(IdResources.cardLastDigits)
        signatureAmountTextView = view.findViewById(IdResources.signatureAmount)
        signatureMerchantNameTextView = view.findViewById(IdResources.signatureMerchantName)

        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.announce(
            getString(StringIds.signatureAnnouncement)
        )

        val clearButton = view.findViewById<TextView>(IdResources.signatureClearButton)
            .apply {
                setOnClickListener { onClearClicked(it) }
                setAccessibleTouchTarget()
            }

        view.findViewById<ImageView>(IdResources.signatureCancelButton)
            .setOnClickListener { onCancelClicked(it) }

        val confirmButton = view.findViewById<Button>(IdResources.signatureConfirmButton)
        confirmButton.setOnClickListener { onConfirmClicked(it) }

        // it is true when the pad is empty. Both buttons are then disabled, and clear is hidden
        // with INVISIBLE so it keeps its layout space.
        signatureView.setOnEmptyChangedListener {
            confirmButton.isEnabled = !it
            clearButton.isEnabled = !it

            clearButton.visibility = if (it) View.INVISIBLE else View.VISIBLE
        }

        // create returns null if the resource cannot be loaded, and the !! below then throws.
        val drawable = VectorDrawableCompat.create(
            resources,
            DrawableResources.signatureBackground,
            null
        )

        // REPEAT tiles the vector across the whole pad instead of stretching it.
        signatureView.background = TiledBackgroundDrawable(drawable!!, Shader.TileMode.REPEAT)
    }

    /**
     * Same factory pattern as the prompt screen: the companion itself is the no-argument creator.
     */
    companion object : () -> SignatureFragment2 {

        override fun invoke(): SignatureFragment2 =
            SignatureFragment2()
    }
}
