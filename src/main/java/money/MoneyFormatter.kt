package money

import android.text.SpannableString
import android.text.Spanned
import android.text.style.TtsSpan
import attributes.Alignment
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import model.BluetoothConnection
import kotlin.math.absoluteValue

/**
 * Formats amounts given in the currency's minor units (cents for EUR) the way locale writes
 * money: the currency symbol and the number apart, with the side the symbol goes on, so an
 * amount view can lay them out.
 */
class MoneyFormatter private constructor(
    private val currency: Currency,
    private val locale: Locale,
    private val showDecimals: Boolean = true,
) {

    private val digits = currency.defaultFractionDigits.coerceAtLeast(0)

    /** The symbol leads when the locale's currency pattern puts it before the number. */
    private val position: Alignment = run {
        val pattern = (NumberFormat.getCurrencyInstance(locale) as? DecimalFormat)?.toPattern().orEmpty()
        val positive = pattern.substringBefore(';')
        val symbolAt = positive.indexOf('\u00A4')
        val numberAt = positive.indexOfFirst { it == '#' || it == '0' }
        if (symbolAt in 0 until numberAt) Alignment.START else Alignment.END
    }

    fun format(amount: Long): BluetoothConnection =
        BluetoothConnection(
            position = position,
            amount = currency.getSymbol(locale),
            amountValue = number(amount.absoluteValue),
            isNegative = amount < 0,
        )

    fun format(amount: Int): BluetoothConnection = format(amount.toLong())

    /**
     * The amount as one text, marked as money so screen readers say it as an amount of the
     * currency rather than reading out the digits and symbol.
     */
    fun formatSpannable(amount: Long): SpannableString {
        val value = number(amount.absoluteValue)
        val symbol = currency.getSymbol(locale)
        val sign = if (amount < 0) "-" else ""
        val text = if (position == Alignment.START) "$sign$symbol$value" else "$sign$value $symbol"
        val units = BigDecimal.valueOf(amount.absoluteValue, digits)
        val tts = TtsSpan.MoneyBuilder()
            .setIntegerPart((if (amount < 0) "-" else "") + units.toBigInteger().toString())
            .setCurrency(currency.currencyCode)
        if (digits > 0) {
            tts.setFractionalPart(units.remainder(BigDecimal.ONE).movePointRight(digits).toBigInteger().toString().padStart(digits, '0'))
        }
        return SpannableString(text).apply {
            setSpan(tts.build(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun number(minorUnits: Long): String {
        // Without decimals the amount is shown in whole units only.
        val fractionDigits = if (showDecimals) digits else 0
        val format = NumberFormat.getNumberInstance(locale).apply {
            minimumFractionDigits = fractionDigits
            maximumFractionDigits = fractionDigits
        }
        return format.format(BigDecimal.valueOf(minorUnits, digits))
    }

    open class Builder {
        private var currency: Currency? = null
        private var locale: Locale = Locale.getDefault()
        private var showDecimals: Boolean = true

        fun currency(currency: Currency): Builder = apply { this.currency = currency }

        fun locale(locale: Locale): Builder = apply { this.locale = locale }

        /** Formats amounts in whole units, with no fraction digits. */
        fun withoutDecimals(): Builder = apply { this.showDecimals = false }

        fun build(): MoneyFormatter =
            MoneyFormatter(requireNotNull(currency) { "currency is not set" }, locale, showDecimals)
    }

    class MoneyFormatBuilder : Builder()
}
