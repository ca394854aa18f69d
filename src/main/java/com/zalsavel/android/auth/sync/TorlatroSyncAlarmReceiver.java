package com.zalsavel.android.auth.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import com.zalsavel.android.auth.NullableServiceLocatorDelegate;
import com.zalsavel.android.auth.TorlatroAuth;

import kotlin.reflect.KProperty;

public final class TorlatroSyncAlarmReceiver extends BroadcastReceiver {
    public static final KProperty[] delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TorlatroSyncAlarmReceiver.class), "torlatroAuth", "getTorlatroAuth()Lcom/zalsavel/android/auth/TorlatroAuth;"))};
    private final NullableServiceLocatorDelegate<TorlatroAuth> torlatroAuthDelegate = new NullableServiceLocatorDelegate<>(TorlatroAuth.class);

    private final TorlatroAuth getTorlatroAuth() {
        return (TorlatroAuth) this.torlatroAuthDelegate.getValue(this, delegates[0]);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TorlatroAuth torlatroAuth = getTorlatroAuth();
        // When no TorlatroAuth is found, the broadcast is ignored and no sync starts.
        if (torlatroAuth != null) {
            // Both arguments are the defaults: no forced sync, and the result is not used.
            torlatroAuth.syncUserConfig(false, result -> Unit.INSTANCE);
        }
    }
}
