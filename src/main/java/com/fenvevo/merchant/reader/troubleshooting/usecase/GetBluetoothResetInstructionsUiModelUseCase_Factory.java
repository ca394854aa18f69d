/*
 * Supplies GetBluetoothResetInstructionsUiModelUseCase objects, which take no dependencies. get()
 * delegates to newInstance, so each call builds a new use case.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import inject.InjectProvider;

public final class GetBluetoothResetInstructionsUiModelUseCase_Factory implements InjectProvider {
  @Override
  public GetBluetoothResetInstructionsUiModelUseCase get() {
    return newInstance();
  }

  public static GetBluetoothResetInstructionsUiModelUseCase_Factory create() {
    // InstanceHolder is initialized only when first touched here. That creates the factory lazily
    // and once, and later calls return that same object.
    return InstanceHolder.INSTANCE;
  }

  public static GetBluetoothResetInstructionsUiModelUseCase newInstance() {
    return new GetBluetoothResetInstructionsUiModelUseCase();
  }

  public static final class InstanceHolder {
    private static final GetBluetoothResetInstructionsUiModelUseCase_Factory INSTANCE = new GetBluetoothResetInstructionsUiModelUseCase_Factory();

    private InstanceHolder() {}
  }
}
