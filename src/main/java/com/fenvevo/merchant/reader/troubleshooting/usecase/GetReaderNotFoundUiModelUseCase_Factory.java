/*
 * Supplies GetReaderNotFoundUiModelUseCase objects, which take no dependencies. get() calls
 * newInstance, so repeated calls give distinct use cases.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import inject.InjectProvider;

public final class GetReaderNotFoundUiModelUseCase_Factory implements InjectProvider {
  @Override
  public GetReaderNotFoundUiModelUseCase get() {
    return newInstance();
  }

  public static GetReaderNotFoundUiModelUseCase_Factory create() {
    // Returns the one factory held in InstanceHolder, so repeated create() calls give the
    // identical object.
    return InstanceHolder.INSTANCE;
  }

  public static GetReaderNotFoundUiModelUseCase newInstance() {
    return new GetReaderNotFoundUiModelUseCase();
  }

  public static final class InstanceHolder {
    private static final GetReaderNotFoundUiModelUseCase_Factory INSTANCE = new GetReaderNotFoundUiModelUseCase_Factory();

    private InstanceHolder() {}
  }
}
