/*
 * Supplies an Android UsbManager by resolving a Context from its provider and passing it to
 * HiltReaderDependenciesSingletonModule.Companion.provideUsbManager. The static provideUsbManager
 * does the same for a Context the caller already holds.
 */
package com.fenvevo.merchant.reader.di.hilt;

import android.content.Context;
import android.hardware.usb.UsbManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory implements Provider<UsbManager> {
  private final Provider<Context> contextProvider;

  public HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UsbManager get() {
    return provideUsbManager(contextProvider.get());
  }

  public static HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory create(
      Provider<Context> contextProvider) {
    return new HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory(contextProvider);
  }

  public static UsbManager provideUsbManager(Context context) {
    // checkNotNullFromProvides throws if the companion returns null, so this path either fails or
    // returns a non-null UsbManager.
    return Preconditions.checkNotNullFromProvides(HiltReaderDependenciesSingletonModule.Companion.provideUsbManager(context));
  }
}
