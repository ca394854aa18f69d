/*
 * The number of decimal places comes from the signed-in user's server currency code, looked up in
 * java.util.Currency. The one-argument roundAmount uses it. formatAmount does not use it: it
 * formats with the device locale's currency format and sets the currency given.
 */
package com.fenvevo.merchant.util;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Amounts in the merchant's currency: rounded half up to the currency's decimal places (two when
 * the currency is not known) and formatted for the device's locale.
 */
public final class LocalMoneyFormatUtils {
    private static final int DEFAULT_DECIMAL_PLACES = 2;

    private LocalMoneyFormatUtils() {
    }

    public static int getDecimalPlaces() {
        // Example: "EUR" gives 2 and "JPY" gives 0.
        String code = CoreState.Instance().get(UserModel.class).getServerCurrencyCode();
        if (code == null) {
            return DEFAULT_DECIMAL_PLACES;
        }
        try {
            int digits = Currency.getInstance(code).getDefaultFractionDigits();
            // Currencies without decimal places of their own report -1, which falls back to two.
            return digits < 0 ? DEFAULT_DECIMAL_PLACES : digits;
        } catch (IllegalArgumentException e) {
            return DEFAULT_DECIMAL_PLACES;
        }
    }

    public static BigDecimal roundAmount(BigDecimal amount) {
        return roundAmount(amount, getDecimalPlaces());
    }

    /** Null stays null. */
    public static BigDecimal roundAmount(BigDecimal amount, int decimalPlaces) {
        // Example at 2 places: 2.345 becomes 2.35, 2.344 becomes 2.34, and 2.5 becomes 2.50.
        return amount == null ? null : amount.setScale(decimalPlaces, RoundingMode.HALF_UP);
    }

    public static String formatAmount(BigDecimal amount, String currencyCode) {
        // The locale decides symbols and layout; with a null or unknown code the locale's own
        // currency stays.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        if (currencyCode != null) {
            try {
                format.setCurrency(Currency.getInstance(currencyCode));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // A null amount is shown as zero.
        return format.format(amount == null ? BigDecimal.ZERO : amount);
    }
}
