/*
 * Supplies GetBtConnectionFailureUiModelUseCase objects with no dependencies. get() and
 * newInstance both construct a new use case per call.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import inject.InjectProvider;

public final class GetBtConnectionFailureUiModelUseCase_Factory implements InjectProvider {
  @Override
  public GetBtConnectionFailureUiModelUseCase get() {
    return newInstance();
  }

  public static GetBtConnectionFailureUiModelUseCase_Factory create() {
    // Returns the shared factory from InstanceHolder. Its private constructor keeps that holder
    // from being instantiated.
    return InstanceHolder.INSTANCE;
  }

  public static GetBtConnectionFailureUiModelUseCase newInstance() {
    return new GetBtConnectionFailureUiModelUseCase();
  }

  public static final class InstanceHolder {
    private static final GetBtConnectionFailureUiModelUseCase_Factory INSTANCE = new GetBtConnectionFailureUiModelUseCase_Factory();

    private InstanceHolder() {}
  }
}
