/*
 * Binds amounts formatted by MoneyFormatter to the total-amount component and checks where the
 * currency and the minus sign end up. The formatter takes minor units: -1250 becomes 12.50. The
 * currency goes in the left view or the right view depending on the locale's pattern, and the
 * other view is GONE. A third test checks the back button for the interactive type and that empty
 * secondary text is hidden.
 */
package com.zalsavel.ui.components.totalamount;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.View;
import attributes.ActionApproved;
import com.cyridor.dispatch.R;
import java.util.Currency;
import java.util.Locale;
import money.MoneyFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The amount component lays out a formatted amount with its currency on the locale's side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OttoTotalAmountComponentTest {

    /**
     * Every test gets a fresh component under the app theme, so no state from one bind carries
     * into the next.
     */
    private static OttoTotalAmountComponent component() {
        return new OttoTotalAmountComponent(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    private static MoneyFormatter formatter(String currency, Locale locale) {
        return new MoneyFormatter.Builder().currency(Currency.getInstance(currency)).locale(locale).build();
    }

    @Test
    public void negativeAmountWithLeadingCurrencyPutsTheSignBeforeTheSymbol() {
        OttoTotalAmountComponent view = component();

        view.bindOttoAmount(formatter("USD", Locale.US).format(-1250L));

        assertEquals(View.VISIBLE, view.getCurrencyLeftView().getVisibility());
        assertEquals(View.GONE, view.getCurrencyRightView().getVisibility());
        // For a leading currency in US format, the minus sign stays with the symbol as "-$", and
        // the amount view shows only the unsigned "12.50".
        assertEquals("-$", view.getCurrencyLeftView().getText().toString());
        assertEquals("12.50", view.getAmountValueView().getText().toString());
    }

    @Test
    public void negativeAmountWithTrailingCurrencyPutsTheSignBeforeTheNumber() {
        OttoTotalAmountComponent view = component();

        view.bindOttoAmount(formatter("EUR", Locale.GERMANY).format(-1250L));

        assertEquals(View.GONE, view.getCurrencyLeftView().getVisibility());
        assertEquals(View.VISIBLE, view.getCurrencyRightView().getVisibility());
        assertEquals("€", view.getCurrencyRightView().getText().toString());
        // For a trailing currency in German format, the symbol alone goes right, and the sign
        // moves onto the number as "-12,50", with a comma as the decimal mark.
        assertEquals("-12,50", view.getAmountValueView().getText().toString());
    }

    @Test
    public void interactiveTypeShowsTheBackButtonAndEmptySecondaryTextHidesIt() {
        OttoTotalAmountComponent view = component();

        view.setAmountType(ActionApproved.INTERACTIVE);
        // An empty string counts as no text, so the top secondary text is GONE even though a value
        // was set.
        view.setSecondaryTextTop("");

        assertEquals(View.VISIBLE, view.getBackButton().getVisibility());
        assertEquals(View.GONE, view.getSecondaryTextTop().getVisibility());
    }
}
