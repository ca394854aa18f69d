/*
 * Bound service that gives each binding client the IBinder of a new AuthBinder built on the
 * application context.
 */
package com.zalsavel.android.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class ZalsaVelAuthService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new AuthBinder(getApplicationContext()).getIBinder();
    }
}
