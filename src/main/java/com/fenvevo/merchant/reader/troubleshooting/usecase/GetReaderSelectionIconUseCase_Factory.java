/*
 * Supplies GetReaderSelectionIconUseCase objects without dependencies. Every get() builds a new
 * use case through newInstance.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import inject.InjectProvider;

public final class GetReaderSelectionIconUseCase_Factory implements InjectProvider {
  @Override
  public GetReaderSelectionIconUseCase get() {
    return newInstance();
  }

  public static GetReaderSelectionIconUseCase_Factory create() {
    // Shares a single factory, created the first time InstanceHolder is touched, across all
    // create() callers.
    return InstanceHolder.INSTANCE;
  }

  public static GetReaderSelectionIconUseCase newInstance() {
    return new GetReaderSelectionIconUseCase();
  }

  public static final class InstanceHolder {
    private static final GetReaderSelectionIconUseCase_Factory INSTANCE = new GetReaderSelectionIconUseCase_Factory();

    private InstanceHolder() {}
  }
}
