package com.fenvevo.merchant.reader.di.hilt;

import android.content.Context;
import android.hardware.usb.UsbManager;

import en.b_2;

import yn.a_2;

/**
 * Each get() reads the context source again and asks the module companion for a UsbManager.
 * Nothing is cached in this class.
 */
public final class HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory implements a_2<UsbManager> {
  private final a_2<Context> contextProvider;

  public HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory(
      a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UsbManager get() {
    return provideUsbManager(contextProvider.get());
  }

  public static HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory create(
      a_2<Context> contextProvider) {
    return new HiltReaderDependenciesSingletonModule_Companion_ProvideUsbManagerFactory(contextProvider);
  }

  public static UsbManager provideUsbManager(Context context) {
    return b_2.c(HiltReaderDependenciesSingletonModule.Companion.provideUsbManager(context));
  }
}
