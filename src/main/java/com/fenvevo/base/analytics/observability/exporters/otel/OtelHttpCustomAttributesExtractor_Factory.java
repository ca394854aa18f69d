package com.fenvevo.base.analytics.observability.exporters.otel;

import com.google.gson.Gson;

import yn.a_2;

/**
 * Both the mapper and Gson are resolved on every get(). OtelOkhttpFactoryImpl takes this extractor
 * as its first dependency.
 */
public final class OtelHttpCustomAttributesExtractor_Factory implements a_2<OtelHttpCustomAttributesExtractor> {
  private final a_2<OtelNetworkAttributesMapper> otelNetworkAttributesMapperProvider;

  private final a_2<Gson> gsonProvider;

  public OtelHttpCustomAttributesExtractor_Factory(
      a_2<OtelNetworkAttributesMapper> otelNetworkAttributesMapperProvider,
      a_2<Gson> gsonProvider) {
    this.otelNetworkAttributesMapperProvider = otelNetworkAttributesMapperProvider;
    this.gsonProvider = gsonProvider;
  }

  public static OtelHttpCustomAttributesExtractor_Factory create(
      a_2<OtelNetworkAttributesMapper> otelNetworkAttributesMapperProvider,
      a_2<Gson> gsonProvider) {
    return new OtelHttpCustomAttributesExtractor_Factory(otelNetworkAttributesMapperProvider, gsonProvider);
  }

  /**
   * Static path for callers that already hold both dependencies.
   */
  public static OtelHttpCustomAttributesExtractor newInstance(
      OtelNetworkAttributesMapper otelNetworkAttributesMapper, Gson gson) {
    return new OtelHttpCustomAttributesExtractor(otelNetworkAttributesMapper, gson);
  }

  @Override
  public OtelHttpCustomAttributesExtractor get() {
    return newInstance(otelNetworkAttributesMapperProvider.get(), gsonProvider.get());
  }
}
