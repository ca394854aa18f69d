/*
 * Supplies GetBtResetOptionUiModelUseCase objects needing no dependencies. Each get() call yields
 * a separate use case built by newInstance.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import inject.InjectProvider;

public final class GetBtResetOptionUiModelUseCase_Factory implements InjectProvider {
  @Override
  public GetBtResetOptionUiModelUseCase get() {
    return newInstance();
  }

  public static GetBtResetOptionUiModelUseCase_Factory create() {
    // The same factory object is returned on every call. It is created when InstanceHolder is
    // first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static GetBtResetOptionUiModelUseCase newInstance() {
    return new GetBtResetOptionUiModelUseCase();
  }

  public static final class InstanceHolder {
    private static final GetBtResetOptionUiModelUseCase_Factory INSTANCE = new GetBtResetOptionUiModelUseCase_Factory();

    private InstanceHolder() {}
  }
}
