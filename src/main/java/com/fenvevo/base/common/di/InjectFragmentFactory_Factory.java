package com.fenvevo.base.common.di;

import androidx.fragment.app.Fragment;

import java.util.Map;

import yn.a_2;

/**
 * Builds an InjectFragmentFactory from a map of fragment class to fragment provider.
 */
public final class InjectFragmentFactory_Factory implements a_2<InjectFragmentFactory> {
  private final a_2<Map<Class<? extends Fragment>, a_2<Fragment>>> providerMapProvider;

  public InjectFragmentFactory_Factory(
      a_2<Map<Class<? extends Fragment>, a_2<Fragment>>> providerMapProvider) {
    this.providerMapProvider = providerMapProvider;
  }

  @Override
  public InjectFragmentFactory get() {
    // The map is fetched from its provider at each get(), not when this factory is constructed.
    return newInstance(providerMapProvider.get());
  }

  public static InjectFragmentFactory_Factory create(
      a_2<Map<Class<? extends Fragment>, a_2<Fragment>>> providerMapProvider) {
    return new InjectFragmentFactory_Factory(providerMapProvider);
  }

  public static InjectFragmentFactory newInstance(
      Map<Class<? extends Fragment>, a_2<Fragment>> providerMap) {
    return new InjectFragmentFactory(providerMap);
  }
}
