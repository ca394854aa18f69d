/*
 * Builds GetMobileDeviceTypeUseCase objects, each given the ConfigProvider fetched from a wrapped
 * javax.inject.Provider when get() runs.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.base.common.config.ConfigProvider;

import javax.inject.Provider;

public final class GetMobileDeviceTypeUseCase_Factory implements Provider {
   /**
    * Despite its name, this holds a Provider of ConfigProvider, not a ConfigProvider. Calling
    * get() on it yields the value the use case receives.
    */
   private final Provider<ConfigProvider> configProvider;

   public GetMobileDeviceTypeUseCase_Factory(Provider<ConfigProvider> configProvider) {
      this.configProvider = configProvider;
   }

   public static GetMobileDeviceTypeUseCase_Factory create(Provider<ConfigProvider> configProvider) {
      return new GetMobileDeviceTypeUseCase_Factory(configProvider);
   }

   public static GetMobileDeviceTypeUseCase newInstance(ConfigProvider configProvider2) {
      return new GetMobileDeviceTypeUseCase(configProvider2);
   }

   /**
    * No caching: each call fetches a ConfigProvider and builds a new use case.
    */
   @Override
   public GetMobileDeviceTypeUseCase get() {
      return newInstance(configProvider.get());
   }
}
