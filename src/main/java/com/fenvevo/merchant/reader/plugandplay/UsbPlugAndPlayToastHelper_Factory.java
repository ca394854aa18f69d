/*
 * Builds UsbPlugAndPlayToastHelper objects from a Context provider and a
 * CoroutinesDispatcherProvider provider. Both are stored at construction and resolved only in get.
 * get takes the Context first, then the dispatcher provider, and passes them to newInstance, which
 * calls the helper constructor.
 */
package com.fenvevo.merchant.reader.plugandplay;

import android.content.Context;

import com.fenvevo.base.CoroutinesDispatcherProvider;

import inject.InjectProvider;

public final class UsbPlugAndPlayToastHelper_Factory implements InjectProvider<UsbPlugAndPlayToastHelper> {
  private final InjectProvider<Context> contextProvider;

  private final InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider;

  public UsbPlugAndPlayToastHelper_Factory(InjectProvider<Context> contextProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public UsbPlugAndPlayToastHelper get() {
    // A new helper is built on each call. Sharing the Context or the dispatcher provider between
    // calls depends only on the injected providers.
    return newInstance(contextProvider.get(), dispatcherProvider.get());
  }

  public static UsbPlugAndPlayToastHelper_Factory create(InjectProvider<Context> contextProvider,
      InjectProvider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new UsbPlugAndPlayToastHelper_Factory(contextProvider, dispatcherProvider);
  }

  public static UsbPlugAndPlayToastHelper newInstance(Context context,
      CoroutinesDispatcherProvider dispatcher) {
    return new UsbPlugAndPlayToastHelper(context, dispatcher);
  }
}
