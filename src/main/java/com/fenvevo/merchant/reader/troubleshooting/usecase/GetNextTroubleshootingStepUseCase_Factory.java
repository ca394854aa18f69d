/*
 * Supplies GetNextTroubleshootingStepUseCase objects with no dependencies. get() returns a new use
 * case each time by way of newInstance.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import inject.InjectProvider;

public final class GetNextTroubleshootingStepUseCase_Factory implements InjectProvider {
  @Override
  public GetNextTroubleshootingStepUseCase get() {
    return newInstance();
  }

  public static GetNextTroubleshootingStepUseCase_Factory create() {
    // create() never allocates. It hands back the single factory that InstanceHolder builds on
    // first access.
    return InstanceHolder.INSTANCE;
  }

  public static GetNextTroubleshootingStepUseCase newInstance() {
    return new GetNextTroubleshootingStepUseCase();
  }

  public static final class InstanceHolder {
    private static final GetNextTroubleshootingStepUseCase_Factory INSTANCE = new GetNextTroubleshootingStepUseCase_Factory();

    private InstanceHolder() {}
  }
}
