package com.zalsavel.android.auth.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.s_2;
import pl.z_2;

import auth.ServiceLocatorDelegate;
import auth.TorlatroAuth;

import ul.f_2;

public final class TorlatroSyncAlarmReceiver extends BroadcastReceiver {
    public static final f_2[] delegates = new f_2[]{z_2.d(new s_2(z_2.b(TorlatroSyncAlarmReceiver.class), "torlatroAuth", "getTorlatroAuth()Lcom/zalsavel/android/auth/TorlatroAuth;"))};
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
