/*
 * Creates OtelNetworkAttributesMapperImpl from a Set of Modifier objects that a single Provider
 * supplies. Each get() fetches the set and constructs a new mapper around it.
 */
package com.fenvevo.base.analytics.observability.exporters.otel;

import com.fenvevo.observabilitylib.core.modifier.Modifier;

import java.util.Set;

import javax.inject.Provider;

public final class OtelNetworkAttributesMapperImpl_Factory implements Provider<OtelNetworkAttributesMapperImpl> {
  private final Provider<Set<Modifier>> modifiersProvider;

  public OtelNetworkAttributesMapperImpl_Factory(Provider<Set<Modifier>> modifiersProvider) {
    this.modifiersProvider = modifiersProvider;
  }

  public static OtelNetworkAttributesMapperImpl_Factory create(
      Provider<Set<Modifier>> modifiersProvider) {
    return new OtelNetworkAttributesMapperImpl_Factory(modifiersProvider);
  }

  /**
   * Static form for callers that already hold the Modifier set. get() is this method plus one
   * provider lookup.
   */
  public static OtelNetworkAttributesMapperImpl newInstance(Set<Modifier> modifiers) {
    return new OtelNetworkAttributesMapperImpl(modifiers);
  }

  @Override
  public OtelNetworkAttributesMapperImpl get() {
    return newInstance(modifiersProvider.get());
  }
}
