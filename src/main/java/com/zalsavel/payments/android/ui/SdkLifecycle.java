/*
 * Drives an SdkSession from a lifecycle owner's start and stop events, and makes every session
 * call on the main thread through a Handler. A start event cancels any pending stop and then
 * starts the session. A stop event is deferred by one minute, so a start within that minute
 * cancels the stop.
 */
package com.zalsavel.payments.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import fb.SdkSession;

import java.util.concurrent.TimeUnit;

public final class SdkLifecycle implements LifecycleEventObserver {

    /**
     * Message 0 starts the session and message 1 stops it; returning true marks every message as
     * handled.
     */
    private static final boolean dispatchMessage(SdkLifecycle lifecycle, Message msg) {
        if (msg.what == 0) {
            lifecycle.session.start();
        }
        if (msg.what == 1) {
            lifecycle.session.stop();
        }
        return true;
    }

    private final void postStart() {
        this.handler.removeMessages(1);
        this.handler.obtainMessage(0).sendToTarget();
    }

    private final void scheduleStop() {
        // TimeUnit.MINUTES.toMillis(1) gives a delay of 60000 ms.
        this.handler.sendEmptyMessageDelayed(1, TimeUnit.MINUTES.toMillis(1L));
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            postStart();
        }
        if (event == Lifecycle.Event.ON_STOP) {
            scheduleStop();
        }
    }

    public SdkLifecycle() {
        this(SdkSession.DEFAULT);
    }

    private final SdkSession session;
    private final Handler handler;

    public SdkLifecycle(SdkSession session) {
        this.session = session;
        this.handler = new Handler(Looper.getMainLooper(), message -> SdkLifecycle.dispatchMessage(this, message));
    }

}
