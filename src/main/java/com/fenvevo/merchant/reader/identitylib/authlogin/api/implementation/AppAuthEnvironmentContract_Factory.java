/*
 * Supplies AppAuthEnvironmentContract instances by pulling an EnvironmentHandler from the stored
 * provider each time get() runs and passing it to the contract's constructor through newInstance.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin.api.implementation;

import com.fenvevo.base.common.environment.EnvironmentHandler;

import inject.InjectProvider;

public final class AppAuthEnvironmentContract_Factory implements InjectProvider<AppAuthEnvironmentContract> {
  private final InjectProvider<EnvironmentHandler> environmentHandlerProvider;

  public AppAuthEnvironmentContract_Factory(
      InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  public static AppAuthEnvironmentContract_Factory create(
      InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
    return new AppAuthEnvironmentContract_Factory(environmentHandlerProvider);
  }

  public static AppAuthEnvironmentContract newInstance(EnvironmentHandler environmentHandler) {
    return new AppAuthEnvironmentContract(environmentHandler);
  }

  @Override
  public AppAuthEnvironmentContract get() {
    // The handler provider is asked again on every call. Whether two contracts share one handler
    // therefore depends on how that provider is scoped, not on this factory.
    return newInstance(environmentHandlerProvider.get());
  }
}
