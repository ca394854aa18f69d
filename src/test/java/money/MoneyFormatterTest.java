/*
 * Builds a MoneyFormatter from a currency and a locale and formats amounts given in minor units.
 * format returns a BluetoothConnection that holds the symbol (getAmount), the number
 * (getAmountValue), the side the symbol sits on, and a negative flag. formatSpannable joins sign,
 * symbol and number into one text. build needs a currency.
 */
package money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import attributes.Alignment;
import java.util.Currency;
import java.util.Locale;
import model.BluetoothConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Amounts in minor units come out as the locale writes money, split for the amount view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoneyFormatterTest {

    private static MoneyFormatter formatter(String currency, Locale locale) {
        return new MoneyFormatter.MoneyFormatBuilder()
                .currency(Currency.getInstance(currency))
                .locale(locale)
                .build();
    }

    @Test
    public void dollarsInUsLocalePutTheSymbolFirst() {
        // 123456 minor units with USD's two fraction digits is 1234.56, written "1,234.56" with
        // the symbol at START.
        BluetoothConnection amount = formatter("USD", Locale.US).format(123456L);

        assertEquals(Alignment.START, amount.getPosition());
        assertEquals("$", amount.getAmount());
        assertEquals("1,234.56", amount.getAmountValue());
        assertFalse(amount.isNegative());
    }

    @Test
    public void negativeEurosInGermanLocalePutTheSymbolLastAndKeepTheSignApart() {
        // -1234 is 12.34, which German writes as "12,34" with the euro sign after it. The minus
        // goes into isNegative, not into the number.
        BluetoothConnection amount = formatter("EUR", Locale.GERMANY).format(-1234L);

        assertEquals(Alignment.END, amount.getPosition());
        assertEquals("€", amount.getAmount());
        assertEquals("12,34", amount.getAmountValue());
        assertTrue(amount.isNegative());
    }

    @Test
    public void currencyWithoutMinorUnitsHasNoDecimals() {
        // JPY has no fraction digits, so 1234 minor units is 1234 yen, written "1,234".
        assertEquals("1,234", formatter("JPY", Locale.US).format(1234L).getAmountValue());
    }

    @Test
    public void withoutDecimalsShowsWholeUnitsOnly() {
        MoneyFormatter whole = new MoneyFormatter.MoneyFormatBuilder()
                .currency(Currency.getInstance("USD"))
                .locale(Locale.US)
                .withoutDecimals()
                .build();

        // 123400 is 1234.00, and withoutDecimals drops the ".00".
        assertEquals("1,234", whole.format(123400L).getAmountValue());
        assertEquals("$1,234", whole.formatSpannable(123400L).toString());
    }

    @Test
    public void spannableTextJoinsSignSymbolAndNumber() {
        // -5 is 0.05, and the sign comes before the symbol.
        assertEquals("-$0.05", formatter("USD", Locale.US).formatSpannable(-5L).toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void builderWithoutCurrencyFails() {
        new MoneyFormatter.MoneyFormatBuilder().locale(Locale.US).build();
    }
}
