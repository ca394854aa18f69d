/*
 * Lists the request parameters the API accepts. Each one has an expected value type and one or
 * more name aliases, and the first alias is the canonical name. nameMatches ignores case, hyphens
 * and underscores, so a parameter can be recognised from any spelling of any of its aliases.
 */
package com.fenvevo.merchant.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

enum ApiParameter {
    AFFILIATE_KEY(String.class, "affiliate-key", "affiliateKey"),
    ACCESS_TOKEN(String.class, "access-token", "accessToken"),
    APP_ID(String.class, "app-id", "appId"),
    AMOUNT(BigDecimal.class, "total", "amount","productAmount","productTotal"),
    CURRENCY(String.class, "currency"),
    TITLE(String.class, "title", "productTitle"),
    RECEIPT_EMAIL(String.class, "receipt-email", "receiptEmail", "receiptEmailAddress"),
    RECEIPT_PHONE(String.class, "receipt-mobilephone", "receiptSms", "receiptPhoneNumber"),
    ADDITIONAL_INFO(Serializable.class, "addition-info", "additionalInfo", "additionInfo"),
    CALLBACK_ACTIVITY(String.class, "callback-activity", "responseActivity"),
    CALLBACK_URI_SUCCESS(String.class, "callbacksuccess", "callbackSuccess"),
    CALLBACK_URI_FAILURE(String.class, "callbackfail", "callbackFail"),
    CALLBACK_URI(String.class, "callback"),
    FOREIGN_TRANSACTION_ID(String.class, "foreign-tx-id", "ForeignTransactionId"),
    SKIP_SUCCESS_SCREEN(Boolean.class, "skip-screen-success"),
    TIP_AMOUNT(BigDecimal.class, "tip-amount");

    private final String[] mNames;
    private final Class<?> mType;

    /**
     * The first vararg becomes the canonical name, so each constant needs at least one name or
     * canonicalName throws ArrayIndexOutOfBoundsException.
     */
    ApiParameter(Class<?> type, String... names) {
        mType = type;
        mNames = names;
    }

    /*package*/ final Class<?> getType() {
        return mType;
    }

    /*package*/ final String canonicalName() {
        return mNames[0];
    }

    /*package*/ final boolean nameMatches(String name) {
        // Example: "Receipt_Email" normalises to "receiptemail", which equals the normalised
        // "receipt-email", so RECEIPT_EMAIL matches.
        final String normalisedName = normalise(name);
        for (String n : mNames) {
            if (normalise(n).equals(normalisedName)) {
                return true;
            }
        }
        return false;
    }

    private static String normalise(String s) {
        // A null name throws NullPointerException here, and trim only removes whitespace at the
        // ends, not inside the name.
        return s.toLowerCase(Locale.ENGLISH).replaceAll("[-_]", "").trim();
    }

}
