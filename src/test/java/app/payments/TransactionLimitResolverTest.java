/*
 * Builds a signed-in US user whose transaction config holds one VENMO_QRC entry for USD with a
 * given minimum and maximum. It then asks the resulting AmountSelection which option an amount
 * gets.
 */
package app.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torlatro.android.entities.CountryId;
import com.torlatro.android.entities.CurrencyId;
import com.torlatro.android.entities.PaymentType;
import com.torlatro.android.entities.TransactionConfig;
import com.torlatro.android.entities.TransactionConfigEntry;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import app.user.TestUsers;
import app.user.UserModule;

/** The amount selection a Venmo payment gets from the merchant's transaction limits. */
public class TransactionLimitResolverTest {

    /**
     * Either limit may be null, and the third entry argument is left null.
     */
    private static AmountSelection selection(Long min, Long max) {
        Map<String, TransactionConfigEntry> entries = Collections.singletonMap("VENMO_QRC",
                TransactionConfigEntry.Companion.invoke(min, max, null));
        TransactionConfig config = TransactionConfig.Companion.invoke(
                Collections.singletonMap(CurrencyId.USD, entries), 0L, Collections.emptySet());
        UserModule user = TestUsers.module(TestUsers.userInfo(CountryId.US, CurrencyId.USD), config);
        return PaymentTypeKt.createSelection(AmountSelection.Companion, PaymentType.VENMO, user);
    }

    @Test
    public void amountsInsideTheLimitsPass() {
        // Both bounds are inclusive: 100 and 5000 themselves give NoTip.
        assertSame(AmountSelection.Option.NoTip.INSTANCE, selection(100L, 5000L).optionFor(100));
        assertSame(AmountSelection.Option.NoTip.INSTANCE, selection(100L, 5000L).optionFor(5000));
    }

    @Test
    public void amountsOutsideTheLimitsNameTheBound() {
        // Below the minimum the option is a ScaledAmount carrying the minimum; above the maximum
        // it is a FixedAmount carrying the maximum.
        AmountSelection.Option below = selection(100L, 5000L).optionFor(50);
        AmountSelection.Option above = selection(100L, 5000L).optionFor(6000);

        assertEquals(100L, ((AmountSelection.Option.ScaledAmount) below).getAmount());
        assertEquals(5000L, ((AmountSelection.Option.FixedAmount) above).getAmount());
    }

    @Test
    public void missingOrZeroLimitsAreTreatedAsAbsent() {
        // With a zero minimum, 1 gives TwentyPercent instead of a bound. With no maximum, 1 gives
        // RoundUp even though it is under the 100 minimum.
        assertSame(AmountSelection.Option.TwentyPercent.INSTANCE, selection(0L, 5000L).optionFor(1));
        assertSame(AmountSelection.Option.RoundUp.INSTANCE, selection(100L, null).optionFor(1));
    }

    @Test
    public void nobodySignedInGivesCustomTip() {
        // A UserModule whose supplier returns null has no signed-in user, and the resolver then
        // gives CustomTip.
        UserModule nobody = new UserModule(() -> null);
        assertSame(AmountSelection.Option.CustomTip.INSTANCE,
                new TransactionLimitResolver(PaymentType.VENMO, nobody).optionFor(100));
    }

    @Test
    public void wireNamesOfTheSupportedTypes() {
        // CARD goes out as EMV and PAYPAL as PAYPAL_QRC.
        assertEquals("EMV", PaymentTypeKt.toWireName(PaymentType.CARD));
        assertEquals("PAYPAL_QRC", PaymentTypeKt.toWireName(PaymentType.PAYPAL));
    }
}
