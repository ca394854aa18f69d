/*
 * Builds JsonRpcLoggerImpl objects from four injected providers: ObservabilityProvider,
 * IdentityAuthLoginToggle, Gson and EnvironmentHandler. The constructor and create only store the
 * providers, so nothing is resolved until get runs. get then pulls one value from each provider,
 * in the order of its parameters, and passes them to newInstance, which calls the
 * JsonRpcLoggerImpl constructor directly.
 */
package com.fenvevo.merchant.reader.monitoring.cube;

import com.google.gson.Gson;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import inject.InjectProvider;

public final class JsonRpcLoggerImpl_Factory implements InjectProvider<JsonRpcLoggerImpl> {
  private final InjectProvider<ObservabilityProvider> observabilityProvider;

  private final InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final InjectProvider<Gson> gsonProvider;

  private final InjectProvider<EnvironmentHandler> environmentHandlerProvider;

  public JsonRpcLoggerImpl_Factory(InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider, InjectProvider<Gson> gsonProvider,
      InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
    this.observabilityProvider = observabilityProvider;
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.gsonProvider = gsonProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public JsonRpcLoggerImpl get() {
    // A new JsonRpcLoggerImpl is built on every call, and each provider is asked again. This
    // factory caches nothing, so any single shared logger must come from whatever wraps it.
    return newInstance(observabilityProvider.get(), identityAuthLoginToggleProvider.get(), gsonProvider.get(), environmentHandlerProvider.get());
  }

  public static JsonRpcLoggerImpl_Factory create(
      InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider, InjectProvider<Gson> gsonProvider,
      InjectProvider<EnvironmentHandler> environmentHandlerProvider) {
    return new JsonRpcLoggerImpl_Factory(observabilityProvider, identityAuthLoginToggleProvider, gsonProvider, environmentHandlerProvider);
  }

  /**
   * Lets callers that already hold the four dependencies build a logger without going through
   * providers.
   */
  public static JsonRpcLoggerImpl newInstance(ObservabilityProvider observabilityProvider,
      IdentityAuthLoginToggle identityAuthLoginToggle, Gson gson,
      EnvironmentHandler environmentHandler) {
    return new JsonRpcLoggerImpl(observabilityProvider, identityAuthLoginToggle, gson, environmentHandler);
  }
}
