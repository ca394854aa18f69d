/*
 * Supplies EndpointResolver objects to the injection framework. The constructor or create() stores
 * one provider for the merged-checkout flag and one for the environment handler. Every get()
 * resolves both at call time and hands them to newInstance(). Nothing is cached here, so each
 * get() builds a new resolver.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.base.common.environment.EnvironmentHandler;

import inject.InjectProvider;

public final class EndpointResolver_Factory implements InjectProvider<EndpointResolver> {
  private final InjectProvider<MergedCheckoutFeatureFlag> mergedCheckoutFeatureFlagProvider;

  private final InjectProvider<EnvironmentHandler> environmentHandlerProvider;

  public EndpointResolver_Factory(
      InjectProvider<MergedCheckoutFeatureFlag> mergedCheckoutFeatureFlagProvider,
      InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
    this.mergedCheckoutFeatureFlagProvider = mergedCheckoutFeatureFlagProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  public static EndpointResolver_Factory create(
      InjectProvider<MergedCheckoutFeatureFlag> mergedCheckoutFeatureFlagProvider,
      InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
    return new EndpointResolver_Factory(mergedCheckoutFeatureFlagProvider, environmentHandlerProvider);
  }

  public static EndpointResolver newInstance(MergedCheckoutFeatureFlag mergedCheckoutFeatureFlag,
      EnvironmentHandler environmentHandler) {
    return new EndpointResolver(mergedCheckoutFeatureFlag, environmentHandler);
  }

  @Override
  public EndpointResolver get() {
    // Providers are read in constructor-argument order: the flag first, then the environment
    // handler.
    return newInstance(mergedCheckoutFeatureFlagProvider.get(), environmentHandlerProvider.get());
  }
}
