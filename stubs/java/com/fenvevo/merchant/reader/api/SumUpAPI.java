package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;

/**
 * Stand-in for the card-reader SDK's entry points (the SDK's own build is not available). Each
 * call starts the SDK's screen for a result with an intent of its own action: the checkout is the
 * SDK's own LoadSumUpPaymentsActivity; the login screen is not in the tree, so its intent is for a
 * screen that takes the action. The screens answer with the result extras "smp-result-code",
 * "smp-message", "smp-tx-code" and "foreign-tx-id". Nothing here answers by itself.
 */
public final class SumUpAPI {
    public static final String ACTION_LOGIN = "com.fenvevo.merchant.reader.api.LOGIN";
    public static final String ACTION_CHECKOUT = "com.fenvevo.merchant.reader.api.CHECKOUT";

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
