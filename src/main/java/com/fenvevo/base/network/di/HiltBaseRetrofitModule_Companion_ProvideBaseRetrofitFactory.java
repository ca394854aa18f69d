/*
 * Dagger provider for the base Retrofit instance. get() takes an OkHttpClient and an
 * EnvironmentHandler from its providers and passes them to the companion's provideBaseRetrofit. It
 * throws a NullPointerException if that method returns null.
 */
package com.fenvevo.base.network.di;

import com.fenvevo.base.common.environment.EnvironmentHandler;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory implements Provider<Retrofit> {
  /**
   * Both providers are resolved afresh inside get(), never in the constructor, so they are only
   * used when a Retrofit is requested.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  public static HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new HiltBaseRetrofitModule_Companion_ProvideBaseRetrofitFactory(okHttpClientProvider, environmentHandlerProvider);
  }

  public static Retrofit provideBaseRetrofit(OkHttpClient okHttpClient,
      EnvironmentHandler environmentHandler) {
    // Rejects a null return from the module method, so a broken provider fails here and not at a
    // later call site.
    return Preconditions.checkNotNullFromProvides(HiltBaseRetrofitModule.Companion.provideBaseRetrofit(okHttpClient, environmentHandler));
  }

  @Override
  public Retrofit get() {
    // The OkHttpClient is resolved before the EnvironmentHandler, and both are passed straight
    // through.
    return provideBaseRetrofit(okHttpClientProvider.get(), environmentHandlerProvider.get());
  }
}
