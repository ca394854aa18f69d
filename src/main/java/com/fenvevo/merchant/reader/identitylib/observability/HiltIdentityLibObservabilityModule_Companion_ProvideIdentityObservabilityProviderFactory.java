/*
 * Exposes the ObservabilityProvider that HiltIdentityLibObservabilityModule.Companion supplies as
 * an injectable provider with no dependencies of its own. The factory holds no state, so create()
 * returns one shared instance kept in the nested holder class instead of making a new factory each
 * time.
 */
package com.fenvevo.merchant.reader.identitylib.observability;

import com.fenvevo.observabilitylib.ObservabilityProvider;

import dagger.internal.Preconditions;

import inject.InjectProvider;

public final class HiltIdentityLibObservabilityModule_Companion_ProvideIdentityObservabilityProviderFactory implements InjectProvider<ObservabilityProvider> {
  @Override
  public ObservabilityProvider get() {
    // get() adds nothing beyond the static call. A null from the companion surfaces as a
    // NullPointerException thrown by checkNotNull.
    return provideIdentityObservabilityProvider();
  }

  public static HiltIdentityLibObservabilityModule_Companion_ProvideIdentityObservabilityProviderFactory create() {
    return InstanceHolder.getInstance();
  }

  public static ObservabilityProvider provideIdentityObservabilityProvider() {
    // The result goes through Preconditions.checkNotNull on every call. Nothing is cached, so
    // each get() asks the companion again.
    return Preconditions.checkNotNull(HiltIdentityLibObservabilityModule.Companion.provideIdentityObservabilityProvider());
  }

  /**
   * INSTANCE is built when InstanceHolder is first initialised. The JVM runs that initialisation
   * once, under its class-init lock, on the first getInstance() call.
   */
  public static final class InstanceHolder {
    private static final HiltIdentityLibObservabilityModule_Companion_ProvideIdentityObservabilityProviderFactory INSTANCE = new HiltIdentityLibObservabilityModule_Companion_ProvideIdentityObservabilityProviderFactory();

    private InstanceHolder() {}

    static HiltIdentityLibObservabilityModule_Companion_ProvideIdentityObservabilityProviderFactory getInstance() {
      return INSTANCE;
    }
  }
}
