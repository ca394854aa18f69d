package format;

import com.torlatro.sdk.feature.cardreader.ui.util.CurrencyFormatKt;

import java.util.Currency;

/**
 * Formats an amount in minor units in its currency, as the card-reader screens show amounts.
 */
public final class AmountFormatter {
    private AmountFormatter() {
    }

    public static CharSequence format(Currency currency, long amount) {
        return CurrencyFormatKt.formatAmount(currency, amount);
    }
}
