/*
 * Base for the cashier payment flows that the activity drives. init stores the app, activity and
 * client payment, which the getters expose to subclasses; it must run first, since the getters
 * return null before it. The activity calls prepare only for a new payment, then begin and
 * refresh, and forwards amount requests, fragment additions and activity results to the abstract
 * methods.
 */
package com.cyridor.driver.payment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cyridor.driver.app.DriverApp;

import payment.ClientPayment;

public abstract class CashierPaymentHandler {
    private DriverApp app;
    private CashierPaymentActivity activity;
    private ClientPayment payment;

    public CashierPaymentActivity getActivity() {
        return activity;
    }

    public DriverApp getApp() {
        return app;
    }

    public ClientPayment getPayment() {
        return payment;
    }

    public void init(DriverApp app, CashierPaymentActivity activity, ClientPayment payment) {
        this.app = app;
        this.activity = activity;
        this.payment = payment;
    }

    public abstract void requestAmount(
            long defaultValue,
            String title,
            String subTitle,
            CashierPaymentActivity.AmountListener listener);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void refresh();

    public abstract void begin();

    public abstract void prepare();

    public abstract void addFragment(Fragment fragment, String tag);
}
