/*
 * Deprecated receiver whose onReceive only casts the context to DriverApp and calls getSipClient,
 * discarding the result.
 */
package com.cyridor.dispatch.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyridor.driver.app.DriverApp;

@Deprecated
public class IncomingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown here is caught and dropped.
        try {
            ((DriverApp) context).getSipClient();
        } catch (Exception e) {
            // Failures are ignored
        }
    }
}
