/*
 * Wraps another Callback and passes on an intent only when its action equals the one given at
 * construction.
 */
package com.pellano.ReactNativePjSip.utils;

import android.content.Intent;

/**
 * Hands on only the broadcasts with the given action.
 */
public class FilteredCallback implements Callback {
    private final String action;
    private final Callback callback;

    public FilteredCallback(String action, Callback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onReceive(Intent intent) {
        // Calling equals on the stored action means an intent with a null action never matches.
        if (action.equals(intent.getAction())) {
            callback.onReceive(intent);
        }
    }
}
