/*
 * Waits for a pinpad status broadcast that reports status 0, then unregisters itself and tells the
 * listener the pinpad is off.
 */
package com.zalsavel.payments.android.readers.vendors.mirivo.touchv1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cl.PinpadState;

import ol.PinpadCallback;

public final class PinpadOffListenerImpl extends BroadcastReceiver {

    // Set by the owner before the receiver is registered.
    public PinpadCallback<PinpadState> listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // A missing status extra defaults to Integer.MAX_VALUE, so only an explicit 0 matches;
        // unregistering first keeps later broadcasts from calling the listener again.
        if ("android.intent.action.PINPAD_STATUS_CHANGED".equals(action) && intent.getIntExtra("status", Integer.MAX_VALUE) == 0){
            context.unregisterReceiver(this);
            listener.onPinpadOff();
        }

    }
}
