/*
 * Base class for a broadcast receiver that fills in its own dependencies on its first broadcast.
 * onReceive calls inject, which passes this object, cast to ShareReceiptReceiver, to the
 * component's injector; a subclass must call super.onReceive before using injected fields.
 */
package com.fenvevo.merchant.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ShareReceiptReceiver extends BroadcastReceiver {
  /**
   * Volatile, so a thread reading true also sees the fields injection wrote, letting the unlocked
   * first check skip the lock later.
   */
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  private final boolean onReceiveBytecodeInjectionMarker;

  public Hilt_ShareReceiptReceiver() {
    onReceiveBytecodeInjectionMarker = false;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  public void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        // Rechecked under the lock so two threads that both passed the first check do not inject
        // twice.
        if (!injected) {
          ((ShareReceiptReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectShareReceiptReceiver(((ShareReceiptReceiver)UnsafeCasts.unsafeCast(this)));
          injected = true;
        }
      }
    }
  }
}
