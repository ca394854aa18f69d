/*
 * Raises a lost-GPS warning when the GPS provider is found disabled. register subscribes a new
 * receiver to the system providers-changed action and to a custom action. sendSpoofBroadcast sends
 * that custom action to this app's package only, so the same check can be run on demand. onReceive
 * queries LocationManager and acts only when GPS is off; turning GPS back on triggers nothing
 * here.
 */
package com.cyridor.driver.app.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.cyridor.driver.app.DriverApp;

import app.shift.MainMenuFragment;

import java.util.logging.Logger;

public class LocationLossReceiver extends BroadcastReceiver {

    private static final IntentFilter changeFilter;

    static {

        changeFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        changeFilter.addAction("com.cyridor.driver.app.geo.SPOOF");
    }

    public static void register(Context context){

        // Each call registers another instance, so calling it twice makes every broadcast raise
        // the warning twice while GPS is off.
        ContextCompat.registerReceiver(context,
                new LocationLossReceiver(),
                changeFilter,
                ContextCompat.RECEIVER_EXPORTED);
    }

    public static void sendSpoofBroadcast(Context context){

        Intent broadcast = new Intent("com.cyridor.driver.app.geo.SPOOF");
        broadcast.setPackage(context.getPackageName());

        context.sendBroadcast(broadcast);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        // A null intent, or any other action, is ignored.
        if ("android.location.PROVIDERS_CHANGED".equals(action) || "com.cyridor.driver.app.geo.SPOOF".equals(action)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!gpsOn) {
                Logger.getLogger("[TCLocationTracker]").info("GPS provider is disabled");
                DriverApp app = (DriverApp) context.getApplicationContext();
                app.raiseWarning(MainMenuFragment.WarningReason.WARNING_LOST_GPS);
            }
        }
    }
}
