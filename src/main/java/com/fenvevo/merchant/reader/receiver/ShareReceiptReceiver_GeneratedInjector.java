package com.fenvevo.merchant.reader.receiver;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt's entry point that injects the receiver (written by hand: no Hilt processor runs in this
 * build). The app's singleton component implements it.
 */
@OriginatingElement(
    topLevelClass = ShareReceiptReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface ShareReceiptReceiver_GeneratedInjector {
  void injectShareReceiptReceiver(ShareReceiptReceiver shareReceiptReceiver);
}
