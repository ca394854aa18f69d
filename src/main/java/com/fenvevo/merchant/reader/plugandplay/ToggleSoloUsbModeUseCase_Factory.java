/*
 * Builds ToggleSoloUsbModeUseCase objects from one Context provider. get resolves the Context on
 * each call and passes it to newInstance, which calls the constructor.
 */
package com.fenvevo.merchant.reader.plugandplay;

import android.content.Context;

import inject.InjectProvider;

public final class ToggleSoloUsbModeUseCase_Factory implements InjectProvider<ToggleSoloUsbModeUseCase> {
  private final InjectProvider<Context> contextProvider;

  public ToggleSoloUsbModeUseCase_Factory(InjectProvider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ToggleSoloUsbModeUseCase get() {
    // The Context is fetched again for every new use case, and nothing is kept between calls.
    return newInstance(contextProvider.get());
  }

  public static ToggleSoloUsbModeUseCase_Factory create(InjectProvider<Context> contextProvider) {
    return new ToggleSoloUsbModeUseCase_Factory(contextProvider);
  }

  public static ToggleSoloUsbModeUseCase newInstance(Context context) {
    return new ToggleSoloUsbModeUseCase(context);
  }
}
