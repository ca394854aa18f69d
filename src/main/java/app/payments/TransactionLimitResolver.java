/*
 * Picks an Option for a payment amount from the current user's currency and the per-currency,
 * per-payment-type transaction config that a UserModule supplies. optionFor walks that config
 * chain one link at a time and returns a fixed fallback Option as soon as a link is missing. It
 * compares the amount with limits only when the entry has both a positive minimum and a positive
 * maximum. No state is kept between calls, so user info and config are read again on each call.
 */
package app.payments;

import com.torlatro.android.entities.CurrencyId;
import com.torlatro.android.entities.PaymentType;
import com.torlatro.android.entities.TransactionConfig;
import com.torlatro.android.entities.TransactionConfigEntry;
import com.torlatro.android.entities.UserInfo;

import app.user.UserModule;

import java.util.Map;

public final class TransactionLimitResolver implements AmountSelection {
    public final PaymentType paymentType;
    public final UserModule configSource;

    public TransactionLimitResolver(PaymentType paymentType, UserModule configSource) {
        this.paymentType = paymentType;
        this.configSource = configSource;
    }

    @Override
    public Option optionFor(long paymentAmount) {
        UserInfo userInfo = configSource.getUserInfo();
        if (userInfo == null) {
            return Option.CustomTip.INSTANCE;
        }

        CurrencyId currencyId = userInfo.getCurrency();
        if (currencyId == null) {
            return Option.CustomTip.INSTANCE;
        }

        // TenPercent is what each missing link from the config down to the currency's entry map
        // returns.
        Option option = Option.TenPercent.INSTANCE;
        TransactionConfig transactionConfig = configSource.getTransactionConfig();
        if (transactionConfig == null) {
            return option;
        }

        Map<CurrencyId, Map<String, TransactionConfigEntry>> configByCurrency = transactionConfig.getConfigByCurrency();
        if (configByCurrency == null) {
            return option;
        }

        Map<String, TransactionConfigEntry> configEntryMap = configByCurrency.get(currencyId);
        if (configEntryMap == null) {
            return option;
        }

        // Entries are keyed by the payment type's wire name, not by the enum itself, and a type
        // with no entry yields FifteenPercent.
        String paymentTypeString = PaymentTypeKt.toWireName(paymentType);
        TransactionConfigEntry configEntry = configEntryMap.get(paymentTypeString);
        if (configEntry == null) {
            return Option.FifteenPercent.INSTANCE;
        }

        option = Option.TwentyPercent.INSTANCE;

        Long l = configEntry.getMinTransactionAmount();
        // Zero or negative limits count as absent, so a minimum of 0 returns TwentyPercent just as
        // a null one does.
        Long minTransactionAmount = (l == null || l <= 0) ? null : l;
        if (minTransactionAmount == null) {
            return option;
        }

        l = configEntry.getMaxTransactionAmount();
        Long maxTransactionAmount = (l == null  || l <= 0) ? null : l;
        // A usable minimum without a usable maximum yields RoundUp.
        if (maxTransactionAmount == null) {
            return Option.RoundUp.INSTANCE;
        }

        // Both bounds are inclusive: with min 100 and max 500, an amount of 99 gives
        // ScaledAmount(100), 501 gives FixedAmount(500), and 100 through 500 give NoTip.
        if (paymentAmount < minTransactionAmount) {
            return new Option.ScaledAmount(minTransactionAmount);
        } else if (paymentAmount > maxTransactionAmount) {
            return new Option.FixedAmount(maxTransactionAmount);
        }
        return Option.NoTip.INSTANCE;
    }
}
