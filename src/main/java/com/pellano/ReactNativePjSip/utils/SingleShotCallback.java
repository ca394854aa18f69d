package com.pellano.ReactNativePjSip.utils;

import android.content.Intent;

import com.pellano.ReactNativePjSip.PjSipBroadcastReceiver;

/**
 * Waits for the one reply that carries its callback id, hands it on and then leaves the receiver.
 */
public class SingleShotCallback implements Callback {
    private static int nextId = 1;

    private final PjSipBroadcastReceiver receiver;
    private final Callback callback;
    private int id;

    public SingleShotCallback(PjSipBroadcastReceiver receiver, Callback callback) {
        this.receiver = receiver;
        this.callback = callback;
    }

    /**
     * Starts listening and returns the callback id that the request intent must carry.
     */
    public int register() {
        synchronized (SingleShotCallback.class) {
            id = nextId++;
        }
        receiver.register(this);
        return id;
    }

    @Override
    public void onReceive(Intent intent) {
        if (intent.getIntExtra("callback_id", -1) != id) {
            return;
        }
        receiver.unregister(this);
        callback.onReceive(intent);
    }
}
