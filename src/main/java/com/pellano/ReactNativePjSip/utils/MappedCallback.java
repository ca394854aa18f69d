/*
 * Dispatch table from action to Callback, built from entries made with map; onReceive does a
 * single lookup per intent.
 */
package com.pellano.ReactNativePjSip.utils;

import android.content.Intent;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands each broadcast to the callback mapped to its action; other actions are ignored.
 */
public class MappedCallback implements Callback {
    private final Map<String, Callback> callbacks = new HashMap<>();

    @SafeVarargs
    public MappedCallback(Map.Entry<String, Callback>... entries) {
        for (Map.Entry<String, Callback> entry : entries) {
            // If an action appears twice, the later entry's callback replaces the earlier one.
            callbacks.put(entry.getKey(), entry.getValue());
        }
    }

    public static Map.Entry<String, Callback> map(String action, Callback callback) {
        return new AbstractMap.SimpleImmutableEntry<>(action, callback);
    }

    @Override
    public void onReceive(Intent intent) {
        // An action with no entry gives null and the intent is dropped.
        Callback callback = callbacks.get(intent.getAction());
        if (callback != null) {
            callback.onReceive(intent);
        }
    }
}
