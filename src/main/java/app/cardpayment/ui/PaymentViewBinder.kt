/*
 * Gives payment fragments shared helpers that fill in status text, a low-battery icon, gratuity
 * lines and an installments line from reader and payment data. One further helper reads a starting
 * guideline position from the fragment's own enter transition. Each helper works on the views
 * passed to it and either shows them with content or sets them to GONE, so repeated calls leave a
 * consistent state. Only showLowBatteryIcon adds an animator with a listener, and that listener
 * resets the icon's alpha when the animation ends.
 */
package app.cardpayment.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.TransitionSet
import app.cardpayment.BatteryState
import app.cardpayment.CardPrompt
import app.cardpayment.PaymentConfig
import app.cardpayment.ReaderInfo
import app.ui.theming.isAmountInputSealedVariant
import cardreader.ui.impl.IntegerIds
import cardreader.ui.impl.StringIds
import com.torlatro.sdk.feature.cardreader.payment.PaymentTransaction
import com.torlatro.sdk.feature.cardreader.ui.payment.BasePaymentFragment
import com.torlatro.sdk.feature.cardreader.ui.util.ChangeGuideLinePercentTransition
import com.torlatro.sdk.feature.cardreader.ui.util.formatAmount

abstract class PaymentViewBinder : BasePaymentFragment() {

    // Takes the guideline percent from the fragment's enter transition, if it has one.
    fun readGuidelinePercent(paymentFragment: BasePaymentFragment, defaultPercent: Float): Float {
        val enterTransition = paymentFragment.enterTransition
        val enterTransitionSet: TransitionSet? = enterTransition as? TransitionSet
        // If the enter transition is not a TransitionSet, including when it is null, the default
        // is returned.
        if (enterTransitionSet != null) {
            val transitionCount = enterTransitionSet.transitionCount
            // Only the top level of the set is searched. A ChangeGuideLinePercentTransition nested
            // inside another set is not found, and the first match wins.
            for (i in 0 until transitionCount) {
                val singleTransition = enterTransitionSet.getTransitionAt(i)
                if (singleTransition != null && singleTransition is ChangeGuideLinePercentTransition) {
                    return singleTransition.startPercent
                }
            }
        }
        return defaultPercent
    }

    fun setStatusText(statusTextView: TextView, readerInfo: ReaderInfo, transactionInfo: PaymentConfig) {
        // Card prompts are checked before reader capabilities. For example, a PresentChip prompt
        // shows statusPresentCard even on a reader that supports tap and swipe.
        val statusTypeId: Int = when {
            transactionInfo.cardEntryStatus == CardPrompt.PresentChip -> StringIds.statusPresentCard

            transactionInfo.cardEntryStatus == CardPrompt.ScaChallenge -> StringIds.statusPresentCard
            // A reader with contactless and magstripe gets statusTapInsertOrSwipe. A reader
            // without contactless falls to statusPresentCard.
            readerInfo.capabilities.hasContactless && readerInfo.capabilities.hasMagstripe -> StringIds.statusTapInsertOrSwipe
            readerInfo.capabilities.hasContactless && !readerInfo.capabilities.hasMagstripe -> StringIds.statusTapOrInsert
            else -> StringIds.statusPresentCard
        }
        statusTextView.setText(statusTypeId)
    }

    // Fades the icon in when the battery is low and hides it otherwise.
    fun showLowBatteryIcon(lowBatteryIcon: ImageView, info: ReaderInfo) {
        if (info.batteryStatus == BatteryState.LowLevel) {
            // The fade runs only on the transition from hidden to visible, so repeated calls while
            // the battery stays low do not restart it.
            if (lowBatteryIcon.visibility != View.VISIBLE) {
                // Alpha is zeroed before the view becomes visible so that it does not flash at
                // full opacity before the animation starts.
                lowBatteryIcon.alpha = 0f
                lowBatteryIcon.visibility = View.VISIBLE
                val animationResId = IntegerIds.fadeDuration
                val animationDuration = lowBatteryIcon.resources.getInteger(animationResId).toLong()
                ObjectAnimator.ofFloat(lowBatteryIcon, "alpha", 0f, 1f).apply {
                    duration = animationDuration
                    addListener(AlphaResetListener(lowBatteryIcon))
                    start()
                }
            }
        } else {
            lowBatteryIcon.visibility = View.GONE
        }
    }

    // Restores full opacity once the fade-in ends.
    class AlphaResetListener(private val view: ImageView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Android calls onAnimationEnd after a cancel as well, so the icon ends fully opaque
            // either way.
            view.alpha = 1f
        }
    }

    fun showGratuityViews(gratuitySubtotalView: TextView, gratuityTipView: TextView, info: PaymentConfig) {

        when (val transaction = info.gratuity) {
            is PaymentTransaction.AmountTransaction -> {
                val gratuityAmount = transaction.amount
                // A zero or negative gratuity hides both lines, the same as a gratuity that is not
                // PaymentTransaction.AmountTransaction.
                if (gratuityAmount > 0L) {
                    // The subtotal is the total minus the gratuity, in the same units as
                    // info.amount. For example, an amount of 1200 with a gratuity of 200 shows a
                    // subtotal of 1000 and a tip of 200.
                    val subtotal = info.amount - gratuityAmount
                    val gratuity = transaction.amount

                    val subtotalWithHeader = SpannableStringBuilder()
                    // getString here is the fragment's own method, so these lines need the
                    // fragment to be attached to a context.
                    subtotalWithHeader.append(getString(StringIds.gratuitySubtotalLabel))
                    subtotalWithHeader.append(" ")
                    subtotalWithHeader.append(formatAmount(info.currency, subtotal).toString())

                    val tipWithHeader = SpannableStringBuilder()
                    tipWithHeader.append(getString(StringIds.gratuityTipLabel))
                    tipWithHeader.append(" ")
                    tipWithHeader.append(formatAmount(info.currency, gratuity).toString())

                    gratuitySubtotalView.text = subtotalWithHeader
                    gratuitySubtotalView.visibility = View.VISIBLE
                    gratuityTipView.text = tipWithHeader
                    gratuityTipView.visibility = View.VISIBLE
                } else {
                    gratuitySubtotalView.visibility = View.GONE
                    gratuityTipView.visibility = View.GONE
                }
            }
            else -> {
                gratuitySubtotalView.visibility = View.GONE
                gratuityTipView.visibility = View.GONE
            }
        }
    }

    fun showInstallments(installmentsOptionView: TextView, info: PaymentConfig, formatInstallments: (PaymentConfig) -> String?) {
        // The formatter is always called, even when the result is then hidden by the sealed mode
        // check.
        val installments = formatInstallments(info)
        // The line is shown only when the formatter returns text and the mode is not the sealed
        // amount-input variant. Otherwise it is set to GONE.
        if (installments != null && !info.mode.isAmountInputSealedVariant) {
            installmentsOptionView.text = installments
            installmentsOptionView.visibility = View.VISIBLE
        } else {
            installmentsOptionView.visibility = View.GONE
        }
    }
}
