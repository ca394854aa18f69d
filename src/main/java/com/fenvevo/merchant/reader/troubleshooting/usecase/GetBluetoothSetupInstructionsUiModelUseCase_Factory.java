/*
 * Supplies GetBluetoothSetupInstructionsUiModelUseCase objects without dependencies. Each get()
 * goes through newInstance and constructs a fresh use case.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import inject.InjectProvider;

public final class GetBluetoothSetupInstructionsUiModelUseCase_Factory implements InjectProvider {
  @Override
  public GetBluetoothSetupInstructionsUiModelUseCase get() {
    return newInstance();
  }

  public static GetBluetoothSetupInstructionsUiModelUseCase_Factory create() {
    // Every call returns the one factory stored in InstanceHolder's static final field, so no
    // second factory is ever built through create().
    return InstanceHolder.INSTANCE;
  }

  public static GetBluetoothSetupInstructionsUiModelUseCase newInstance() {
    return new GetBluetoothSetupInstructionsUiModelUseCase();
  }

  public static final class InstanceHolder {
    private static final GetBluetoothSetupInstructionsUiModelUseCase_Factory INSTANCE = new GetBluetoothSetupInstructionsUiModelUseCase_Factory();

    private InstanceHolder() {}
  }
}
