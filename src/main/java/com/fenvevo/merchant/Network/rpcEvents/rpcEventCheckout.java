package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.TransactionStatus;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The gateway's answer to a checkout step: the checkout opened (with its key), or the transaction
 * made, with its id, status and the gateway's words on it.
 */
public class rpcEventCheckout extends rpcEvent {

    public rpcEventCheckout(JSONObject reply) {
        super(reply);
    }

    public CheckoutResponseData getCheckoutResponseData() {
        JSONObject checkout = getResultObject().optJSONObject("checkout");
        return checkout == null ? null : CheckoutResponseData.fromJson(checkout);
    }

    public String getTxId() {
        return getResultObject().optString("tx_id", null);
    }

    /** The status named in the answer; an answer without a known status counts as failed. */
    public TransactionStatus getTransactionStatus() {
        String status = getResultObject().optString("status", "");
        for (TransactionStatus s : TransactionStatus.values()) {
            if (s.name().toLowerCase(Locale.US).equals(status)) {
                return s;
            }
        }
        return TransactionStatus.FAILED;
    }

    public String getResultString() {
        return getResultObject().optString("result_string", null);
    }
}
