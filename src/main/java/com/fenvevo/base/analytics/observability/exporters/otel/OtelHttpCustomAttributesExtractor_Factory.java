/*
 * Builds OtelHttpCustomAttributesExtractor from an OtelNetworkAttributesMapper and a Gson
 * instance. Both come through Provider fields set by the constructor or create(). get() resolves
 * them and forwards them to newInstance, which calls the extractor's constructor with them in the
 * same order.
 */
package com.fenvevo.base.analytics.observability.exporters.otel;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class OtelHttpCustomAttributesExtractor_Factory implements Provider<OtelHttpCustomAttributesExtractor> {
  /**
   * The field is typed as OtelNetworkAttributesMapper rather than OtelNetworkAttributesMapperImpl,
   * so the extractor gets whatever is bound to that type.
   */
  private final Provider<OtelNetworkAttributesMapper> otelNetworkAttributesMapperProvider;

  private final Provider<Gson> gsonProvider;

  public OtelHttpCustomAttributesExtractor_Factory(
      Provider<OtelNetworkAttributesMapper> otelNetworkAttributesMapperProvider,
      Provider<Gson> gsonProvider) {
    this.otelNetworkAttributesMapperProvider = otelNetworkAttributesMapperProvider;
    this.gsonProvider = gsonProvider;
  }

  public static OtelHttpCustomAttributesExtractor_Factory create(
      Provider<OtelNetworkAttributesMapper> otelNetworkAttributesMapperProvider,
      Provider<Gson> gsonProvider) {
    return new OtelHttpCustomAttributesExtractor_Factory(otelNetworkAttributesMapperProvider, gsonProvider);
  }

  public static OtelHttpCustomAttributesExtractor newInstance(
      OtelNetworkAttributesMapper otelNetworkAttributesMapper, Gson gson) {
    return new OtelHttpCustomAttributesExtractor(otelNetworkAttributesMapper, gson);
  }

  @Override
  public OtelHttpCustomAttributesExtractor get() {
    // Resolves the mapper before Gson, and each call yields a new extractor.
    return newInstance(otelNetworkAttributesMapperProvider.get(), gsonProvider.get());
  }
}
