package com.fenvevo.merchant.Models;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in merchant's account as the SDK keeps it: the currency the backend charges in and the
 * merchant's VAT rates by id.
 */
public class UserModel {
    private String mServerCurrencyCode;
    private final Map<Integer, VatRate> mVatRates = new HashMap<>();

    public String getServerCurrencyCode() {
        return mServerCurrencyCode;
    }

    public void setServerCurrencyCode(String serverCurrencyCode) {
        mServerCurrencyCode = serverCurrencyCode;
    }

    /** The VAT rate of that id, or null when the merchant has none. */
    public VatRate getVatRate(int vatId) {
        return mVatRates.get(vatId);
    }
}
