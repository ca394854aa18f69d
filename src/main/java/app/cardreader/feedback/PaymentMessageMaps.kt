/*
 * Holds the Int ids from ErrorMessages used for spoken payment feedback. These are plural maps for
 * several kinds of amount, a per-currency table that pairs two of those maps, and per-stage
 * message and label tables. The plural and stage tables are built when the object initializes, and
 * each getter returns the same instance on every call. The per-currency table comes from
 * CurrencyMapsProvider, which reads the plural maps back through this object's getters, and it is
 * built only on first read.
 */
package app.cardreader.feedback

import android.annotation.SuppressLint
import app.cardpayment.ErrorMessages
import java.util.Currency

internal object PaymentMessageMaps {
    /**
     * Plural maps for the whole and the fractional unit of each currency that has spoken amounts:
     * the map getCurrencyPlurals builds on first use, under the property name the accessibility
     * manager reads (its JVM getter is renamed so it does not clash with getCurrencyPlurals).
     */
    val currencyPlurals: Map<Currency, Pair<Map<String, Int>, Map<String, Int>>>
        @JvmName("currencyPluralsMap") get() = getCurrencyPlurals()

    /**
     * Every plural map has only the keys "one" and "other", so looking up any other plural
     * category returns null.
     */
    @SuppressLint("InlinedApi")
    private val totalPlurals = mapOf(
        "other" to ErrorMessages.totalPluralOther,
        "one" to ErrorMessages.totalPluralOne
    )

    @SuppressLint("InlinedApi")
    private val tipAmountPlurals = mapOf(
        "other" to ErrorMessages.tipAmountPluralOther,
        "one" to ErrorMessages.tipAmountPluralOne
    )

    @SuppressLint("InlinedApi")
    private val cashbackPlurals = mapOf(
        "other" to ErrorMessages.cashbackPluralOther,
        "one" to ErrorMessages.cashbackPluralOne
    )

    @SuppressLint("InlinedApi")
    private val amountPlurals = mapOf(
        "other" to ErrorMessages.amountPluralOther,
        "one" to ErrorMessages.amountPluralOne
    )

    @SuppressLint("InlinedApi")
    private val discountPlurals = mapOf(
        "other" to ErrorMessages.discountPluralOther,
        "one" to ErrorMessages.discountPluralOne
    )

    @SuppressLint("InlinedApi")
    private val refundPlurals = mapOf(
        "other" to ErrorMessages.refundPluralOther,
        "one" to ErrorMessages.refundPluralOne
    )

    @SuppressLint("InlinedApi")
    private val feePlurals = mapOf(
        "other" to ErrorMessages.feePluralOther,
        "one" to ErrorMessages.feePluralOne
    )

    @SuppressLint("InlinedApi")
    private val balancePlurals = mapOf(
        "other" to ErrorMessages.balancePluralOther,
        "one" to ErrorMessages.balancePluralOne
    )

    @SuppressLint("InlinedApi")
    private val tipPlurals = mapOf(
        "other" to ErrorMessages.tipPluralOther,
        "one" to ErrorMessages.tipPluralOne
    )

    @SuppressLint("InlinedApi")
    private val changePlurals = mapOf(
        "other" to ErrorMessages.changePluralOther,
        "one" to ErrorMessages.changePluralOne
    )

    /**
     * Because the provider runs only on the first read of value, after every plural map above is
     * assigned, it never sees an unset map. LazyThreadSafetyMode.NONE takes no lock, so that first
     * read must not happen on two threads at once.
     */
    private val currencyPluralsLazy = lazy(LazyThreadSafetyMode.NONE, CurrencyMapsProvider)

    private fun resolveCurrencyPlurals(): Map<Currency, Pair<Map<String, Int>, Map<String, Int>>> {
        return currencyPluralsLazy.value
    }

    /**
     * Both currencyPlurals and this getter go through resolveCurrencyPlurals to the same lazy
     * value, so after the first call they return one shared map.
     */
    fun getCurrencyPlurals(): Map<Currency, Pair<Map<String, Int>, Map<String, Int>>> {
        return resolveCurrencyPlurals()
    }

    /**
     * This getter and the nine below hand out the stored maps themselves; CurrencyMapsProvider
     * reuses them, so several currencies point at the same instances.
     */
    fun getTotalPlurals(): Map<String, Int> {
        return totalPlurals
    }

    fun getTipAmountPlurals(): Map<String, Int> {
        return tipAmountPlurals
    }

    fun getCashbackPlurals(): Map<String, Int> {
        return cashbackPlurals
    }

    fun getAmountPlurals(): Map<String, Int> {
        return amountPlurals
    }

    fun getDiscountPlurals(): Map<String, Int> {
        return discountPlurals
    }

    fun getRefundPlurals(): Map<String, Int> {
        return refundPlurals
    }

    fun getFeePlurals(): Map<String, Int> {
        return feePlurals
    }

    fun getBalancePlurals(): Map<String, Int> {
        return balancePlurals
    }

    fun getTipPlurals(): Map<String, Int> {
        return tipPlurals
    }

    fun getChangePlurals(): Map<String, Int> {
        return changePlurals
    }

    /**
     * Covers all seventeen stages, so looking up a message by stage never returns null.
     */
    private val stateMessages = mapOf(
        PaymentFeedback.PaymentStage.WaitingForCard to ErrorMessages.waitingForCardMessage,
        PaymentFeedback.PaymentStage.TryAnotherCard to ErrorMessages.tryAnotherCardMessage,
        PaymentFeedback.PaymentStage.PresentChip to ErrorMessages.presentChipMessage,
        PaymentFeedback.PaymentStage.ConfirmOnDevice to ErrorMessages.confirmOnDeviceMessage,
        PaymentFeedback.PaymentStage.SelectApp to ErrorMessages.selectAppMessage,
        PaymentFeedback.PaymentStage.CardRead to ErrorMessages.cardReadMessage,
        PaymentFeedback.PaymentStage.Authorizing to ErrorMessages.authorizingMessage,
        PaymentFeedback.PaymentStage.WrongPin to ErrorMessages.wrongPinMessage,
        PaymentFeedback.PaymentStage.LastPinAttempt to ErrorMessages.lastPinAttemptMessage,
        PaymentFeedback.PaymentStage.SignatureNoChip to ErrorMessages.signatureNoChipMessage,
        PaymentFeedback.PaymentStage.SignatureChip to ErrorMessages.signatureChipMessage,
        PaymentFeedback.PaymentStage.Approved to ErrorMessages.approvedMessage,
        PaymentFeedback.PaymentStage.ApprovedWithTip to ErrorMessages.approvedWithTipMessage,
        PaymentFeedback.PaymentStage.RemoveCard to ErrorMessages.removeCardMessage,
        PaymentFeedback.PaymentStage.Declined to ErrorMessages.declinedMessage,
        PaymentFeedback.PaymentStage.Canceled to ErrorMessages.canceledMessage,
        PaymentFeedback.PaymentStage.SelectPercentageTipping to ErrorMessages.selectPercentageTippingMessage,
    )

    /**
     * Holds eleven of the seventeen stages, and getStateLabels callers must handle null for the
     * others. ApprovedWithTip maps to the same id as its entry in stateMessages.
     */
    private val stateLabels = mapOf(
        PaymentFeedback.PaymentStage.WaitingForCard to ErrorMessages.waitingForCardLabel,
        PaymentFeedback.PaymentStage.TryAnotherCard to ErrorMessages.tryAnotherCardLabel,
        PaymentFeedback.PaymentStage.PresentChip to ErrorMessages.presentChipLabel,
        PaymentFeedback.PaymentStage.WrongPin to ErrorMessages.wrongPinLabel,
        PaymentFeedback.PaymentStage.LastPinAttempt to ErrorMessages.lastPinAttemptLabel,
        PaymentFeedback.PaymentStage.Approved to ErrorMessages.approvedLabel,
        PaymentFeedback.PaymentStage.ApprovedWithTip to ErrorMessages.approvedWithTipMessage,
        PaymentFeedback.PaymentStage.RemoveCard to ErrorMessages.removeCardLabel,
        PaymentFeedback.PaymentStage.Declined to ErrorMessages.declinedLabel,
        PaymentFeedback.PaymentStage.Canceled to ErrorMessages.canceledLabel,
        PaymentFeedback.PaymentStage.SelectPercentageTipping to ErrorMessages.selectPercentageTippingLabel,
    )

    /**
     * Returns the stored map itself rather than a copy.
     */
    fun getStateLabels(): Map<PaymentFeedback.PaymentStage, Int> {
        return PaymentMessageMaps.stateLabels
    }

    fun getStateMessages(): Map<PaymentFeedback.PaymentStage, Int> {
        return PaymentMessageMaps.stateMessages
    }
}
