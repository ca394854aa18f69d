/*
 * Builds an InjectFragmentFactory from a map that pairs each Fragment class with a Provider for
 * it. The map comes from an injected provider, so get() fetches the map first and then hands it to
 * newInstance(), which only calls the constructor.
 */
package com.fenvevo.base.common.di;

import androidx.fragment.app.Fragment;

import java.util.Map;

import javax.inject.Provider;

public final class InjectFragmentFactory_Factory implements Provider<InjectFragmentFactory> {
  /**
   * The class-to-provider map is resolved at each get(), not when the factory is constructed.
   */
  private final Provider<Map<Class<? extends Fragment>, Provider<Fragment>>> providerMapProvider;

  public InjectFragmentFactory_Factory(
      Provider<Map<Class<? extends Fragment>, Provider<Fragment>>> providerMapProvider) {
    this.providerMapProvider = providerMapProvider;
  }

  @Override
  public InjectFragmentFactory get() {
    return newInstance(providerMapProvider.get());
  }

  public static InjectFragmentFactory_Factory create(
      Provider<Map<Class<? extends Fragment>, Provider<Fragment>>> providerMapProvider) {
    return new InjectFragmentFactory_Factory(providerMapProvider);
  }

  public static InjectFragmentFactory newInstance(
      Map<Class<? extends Fragment>, Provider<Fragment>> providerMap) {
    return new InjectFragmentFactory(providerMap);
  }
}
