/*
 * Builds AppAuthRequestConfigProvider objects for dependency injection from six providers: the
 * Android context, device information, configuration, locale utilities, the
 * ReaderMfaPreferenceStorage and a URI wrapper. create() wraps the providers in a new factory, and
 * get() resolves each provider at call time and passes the values to newInstance(), which calls
 * the constructor directly. The factory caches nothing, so each get() yields a new object.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import android.content.Context;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.network.UriWrapper;
import com.fenvevo.base.common.util.LocaleUtils;

import javax.inject.Provider;

public final class AppAuthRequestConfigProvider_Factory implements Provider<AppAuthRequestConfigProvider> {
  /**
   * Each field holds a Provider rather than a value, so dependencies are looked up only when get()
   * runs, not when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<LocaleUtils> localeUtilsProvider;

  private final Provider<ReaderMfaPreferenceStorage> mfaPreferenceStorageProvider;

  private final Provider<UriWrapper> uriWrapperProvider;

  public AppAuthRequestConfigProvider_Factory(Provider<Context> contextProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ConfigProvider> configProvider,
      Provider<LocaleUtils> localeUtilsProvider,
      Provider<ReaderMfaPreferenceStorage> mfaPreferenceStorageProvider,
      Provider<UriWrapper> uriWrapperProvider) {
    this.contextProvider = contextProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.configProvider = configProvider;
    this.localeUtilsProvider = localeUtilsProvider;
    this.mfaPreferenceStorageProvider = mfaPreferenceStorageProvider;
    this.uriWrapperProvider = uriWrapperProvider;
  }

  /**
   * Equivalent to the constructor; injection code can call this instead of new, passing the six
   * providers in the order listed.
   */
  public static AppAuthRequestConfigProvider_Factory create(
      Provider<Context> contextProvider, Provider<DeviceInformation> deviceInformationProvider,
      Provider<ConfigProvider> configProvider, Provider<LocaleUtils> localeUtilsProvider,
      Provider<ReaderMfaPreferenceStorage> mfaPreferenceStorageProvider,
      Provider<UriWrapper> uriWrapperProvider) {
    return new AppAuthRequestConfigProvider_Factory(contextProvider, deviceInformationProvider, configProvider, localeUtilsProvider, mfaPreferenceStorageProvider, uriWrapperProvider);
  }

  /**
   * Direct construction for callers that already hold all six dependencies; arguments go to the
   * AppAuthRequestConfigProvider constructor positionally in the order shown.
   */
  public static AppAuthRequestConfigProvider newInstance(Context context,
      DeviceInformation deviceInformation, ConfigProvider configProvider,
      LocaleUtils localeUtils, ReaderMfaPreferenceStorage mfaPreferenceStorage,
      UriWrapper uriWrapper) {
    return new AppAuthRequestConfigProvider(context, deviceInformation, configProvider, localeUtils, mfaPreferenceStorage, uriWrapper);
  }

  @Override
  public AppAuthRequestConfigProvider get() {
    // Calls every provider's get() once per invocation, in parameter order, so whether
    // dependencies are shared across results depends on how those providers are scoped, not on
    // this factory.
    return newInstance(contextProvider.get(), deviceInformationProvider.get(), configProvider.get(), localeUtilsProvider.get(), mfaPreferenceStorageProvider.get(), uriWrapperProvider.get());
  }
}
