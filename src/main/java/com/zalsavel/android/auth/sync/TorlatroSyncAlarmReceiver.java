package com.zalsavel.android.auth.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import auth.ServiceLocatorDelegate;
import auth.TorlatroAuth;

import kotlin.reflect.KProperty;

public final class TorlatroSyncAlarmReceiver extends BroadcastReceiver {
    public static final KProperty[] delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorlatroSyncAlarmReceiver.class), "torlatroAuth", "getTorlatroAuth()Lcom/zalsavel/android/auth/TorlatroAuth;"))};
    private final ServiceLocatorDelegate torlatroAuthDelegate = new ServiceLocatorDelegate(TorlatroAuth.class);

    private final TorlatroAuth getTorlatroAuth() {
        return (TorlatroAuth) this.torlatroAuthDelegate.getValue(this, delegates[0]);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TorlatroAuth torlatroAuth = getTorlatroAuth();
        // When no TorlatroAuth is found, the broadcast is ignored and no sync starts.
        if (torlatroAuth != null) {
            // The mask 3 makes both arguments take their defaults, so the false and null passed
            // here are not used.
            TorlatroAuth.Companion.sync$default(torlatroAuth, false, null, 3, null);
        }
    }
}
