package com.pellano.ReactNativePjSip.utils;

import android.content.Intent;

/**
 * Receives the broadcasts that PjSipService sends: the reply to one request, or service events.
 */
public interface Callback {
    void onReceive(Intent intent);
}
