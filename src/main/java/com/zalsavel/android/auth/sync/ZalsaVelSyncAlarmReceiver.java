/*
 * Broadcast receiver that starts a user sync each time it fires. It asks a service delegate for
 * the auth object and, when one comes back, calls sync with the default callback and flag.
 */
package com.zalsavel.android.auth.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.zalsavel.android.auth.Auth;
import com.zalsavel.android.auth.AuthInternal;
import com.zalsavel.android.auth.ServiceDelegate;

public final class ZalsaVelSyncAlarmReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        AuthInternal auth = getAuth();
        // The delegate can return null, in which case the broadcast is ignored and no sync runs.
        if(auth!=null) {
            // mask 3: callback and flag take their default values
            Auth.DefaultImpls.sync$default(auth,null,false,3,null);
        }
    }
    /**
     * Looks up the service by its class whenever getAuth reads it.
     */
    private final ServiceDelegate<AuthInternal> authDelegate = new ServiceDelegate<>(AuthInternal.class);
    // Property metadata handed to the delegate
    static final KProperty[] propertyDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ZalsaVelSyncAlarmReceiver.class), "zalsaVelAuth","getZalsaVelAuth()Lcom/zalsavel/android/auth/ZalsaVelAuthInternal;"))};
    /**
     * Hands the delegate this receiver and the single metadata entry, then casts whatever it
     * returns.
     */
    private final AuthInternal getAuth() {
        return (AuthInternal)authDelegate.getValue(this,propertyDelegates[0]);
    }
}
