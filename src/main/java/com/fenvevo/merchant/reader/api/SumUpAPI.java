package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;

/**
 * The card-reader SDK's entry points for the merchant's app. Each call starts one of the SDK's
 * screens for a result with an intent of its own action: the login screen (LoginActivity, which
 * takes the login action) answers 1 once the merchant is signed in; the checkout
 * (LoadSumUpPaymentsActivity) answers with the result extras "smp-result-code", "smp-message",
 * "smp-tx-code" and "foreign-tx-id".
 */
public final class SumUpAPI {
    private static final String ACTION_LOGIN = "com.fenvevo.merchant.reader.api.LOGIN";
    private static final String ACTION_CHECKOUT = "com.fenvevo.merchant.reader.api.CHECKOUT";

    private SumUpAPI() {
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("affiliate-key", login.getAffiliateKey());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        Intent intent = new Intent(ACTION_CHECKOUT).setClass(activity, LoadSumUpPaymentsActivity.class);
        intent.putExtra("total", payment.getTotal().toPlainString());
        intent.putExtra("currency", payment.getCurrency().name());
        if (payment.getTitle() != null) {
            intent.putExtra("title", payment.getTitle());
        }
        if (payment.getReceiptSMS() != null) {
            intent.putExtra("receipt-mobilephone", payment.getReceiptSMS());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
