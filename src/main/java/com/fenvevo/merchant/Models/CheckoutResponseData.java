package com.fenvevo.merchant.Models;

import org.json.JSONObject;

/**
 * The checkout the transaction gateway opened for the order: its id and the public key (Base64,
 * X.509) card data is encrypted with.
 */
public class CheckoutResponseData {
    private final String mCheckoutId;
    private final String mPublicKey;

    public CheckoutResponseData(String checkoutId, String publicKey) {
        mCheckoutId = checkoutId;
        mPublicKey = publicKey;
    }

    public static CheckoutResponseData fromJson(JSONObject checkout) {
        return new CheckoutResponseData(checkout.optString("checkout_id", null), checkout.optString("public_key", null));
    }

    public String getCheckoutId() {
        return mCheckoutId;
    }

    public String getPublicKey() {
        return mPublicKey;
    }
}
