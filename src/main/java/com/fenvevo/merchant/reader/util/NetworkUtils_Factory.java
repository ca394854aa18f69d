/*
 * Builds NetworkUtils objects from an EndpointResolver Provider and an OkHttpClient Provider. The
 * factory only keeps the two Providers; each get() fetches one value from each and passes them to
 * newInstance, which calls the NetworkUtils constructor.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.helpers.EndpointResolver;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class NetworkUtils_Factory implements Provider {
  private final Provider<EndpointResolver> endpointResolverProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkUtils_Factory(Provider<EndpointResolver> endpointResolverProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.endpointResolverProvider = endpointResolverProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static NetworkUtils_Factory create(
      Provider<EndpointResolver> endpointResolverProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkUtils_Factory(endpointResolverProvider, okHttpClientProvider);
  }

  public static NetworkUtils newInstance(EndpointResolver endpointResolver,
      OkHttpClient okHttpClient) {
    return new NetworkUtils(endpointResolver, okHttpClient);
  }

  @Override
  public NetworkUtils get() {
    // Whether the OkHttpClient is shared between NetworkUtils objects depends entirely on the
    // Provider passed in, since this call fetches a fresh value each time.
    return newInstance(endpointResolverProvider.get(), okHttpClientProvider.get());
  }
}
