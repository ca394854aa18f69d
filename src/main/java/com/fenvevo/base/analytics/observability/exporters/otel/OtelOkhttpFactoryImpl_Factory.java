package com.fenvevo.base.analytics.observability.exporters.otel;

import com.fenvevo.analyticskit.RemoteConfig;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import yn.a_2;

/**
 * The SDK is requested here directly, and NetworkTracingSpanInterceptor is also built from an
 * OpenTelemetrySdk. The two are the same instance only if the SDK binding is scoped.
 */
public final class OtelOkhttpFactoryImpl_Factory implements a_2<OtelOkhttpFactoryImpl> {
  private final a_2<OtelHttpCustomAttributesExtractor> otelHttpCustomAttributesExtractorProvider;

  private final a_2<RemoteConfig> remoteConfigProvider;

  private final a_2<OpenTelemetrySdk> openTelemetrySdkProvider;

  private final a_2<NetworkTracingSpanInterceptor> networkTracingSpanInterceptorProvider;

  public OtelOkhttpFactoryImpl_Factory(
      a_2<OtelHttpCustomAttributesExtractor> otelHttpCustomAttributesExtractorProvider,
      a_2<RemoteConfig> remoteConfigProvider,
      a_2<OpenTelemetrySdk> openTelemetrySdkProvider,
      a_2<NetworkTracingSpanInterceptor> networkTracingSpanInterceptorProvider) {
    this.otelHttpCustomAttributesExtractorProvider = otelHttpCustomAttributesExtractorProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.openTelemetrySdkProvider = openTelemetrySdkProvider;
    this.networkTracingSpanInterceptorProvider = networkTracingSpanInterceptorProvider;
  }

  public static OtelOkhttpFactoryImpl_Factory create(
      a_2<OtelHttpCustomAttributesExtractor> otelHttpCustomAttributesExtractorProvider,
      a_2<RemoteConfig> remoteConfigProvider,
      a_2<OpenTelemetrySdk> openTelemetrySdkProvider,
      a_2<NetworkTracingSpanInterceptor> networkTracingSpanInterceptorProvider) {
    return new OtelOkhttpFactoryImpl_Factory(otelHttpCustomAttributesExtractorProvider, remoteConfigProvider, openTelemetrySdkProvider, networkTracingSpanInterceptorProvider);
  }

  /**
   * Arguments go to the constructor in declared order: extractor, remote config, SDK, interceptor.
   */
  public static OtelOkhttpFactoryImpl newInstance(
      OtelHttpCustomAttributesExtractor otelHttpCustomAttributesExtractor,
      RemoteConfig remoteConfig, OpenTelemetrySdk openTelemetrySdk,
      NetworkTracingSpanInterceptor networkTracingSpanInterceptor) {
    return new OtelOkhttpFactoryImpl(otelHttpCustomAttributesExtractor, remoteConfig, openTelemetrySdk, networkTracingSpanInterceptor);
  }

  @Override
  public OtelOkhttpFactoryImpl get() {
    // Argument order sets resolution order, so the interceptor and its own dependencies are
    // resolved last.
    return newInstance(otelHttpCustomAttributesExtractorProvider.get(), remoteConfigProvider.get(), openTelemetrySdkProvider.get(), networkTracingSpanInterceptorProvider.get());
  }
}
