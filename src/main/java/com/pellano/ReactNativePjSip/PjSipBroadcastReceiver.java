package com.pellano.ReactNativePjSip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pellano.ReactNativePjSip.utils.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the broadcasts of PjSipService and hands each one to every registered callback.
 * Callbacks may register or unregister while a broadcast is being handed out.
 */
public class PjSipBroadcastReceiver extends BroadcastReceiver {
    private final Context context;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public PjSipBroadcastReceiver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void register(Callback callback) {
        callbacks.add(callback);
    }

    public void unregister(Callback callback) {
        callbacks.remove(callback);
    }

    public IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        for (String event : PjActions.EVENTS) {
            filter.addAction(event);
        }
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Callback callback : callbacks) {
            callback.onReceive(intent);
        }
    }
}
