package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.base.common.config.ConfigProvider;

import yn.a_2;

/**
 * Builds a new GetMobileDeviceTypeUseCase on every get() call.
 */
public final class GetMobileDeviceTypeUseCase_Factory implements a_2 {
   private final a_2<ConfigProvider> configProvider;

   public GetMobileDeviceTypeUseCase_Factory(a_2<ConfigProvider> configProvider) {
      this.configProvider = configProvider;
   }

   public static GetMobileDeviceTypeUseCase_Factory create(a_2<ConfigProvider> configProvider) {
      return new GetMobileDeviceTypeUseCase_Factory(configProvider);
   }

   public static GetMobileDeviceTypeUseCase newInstance(ConfigProvider configProvider2) {
      return new GetMobileDeviceTypeUseCase(configProvider2);
   }

   @Override
   public GetMobileDeviceTypeUseCase get() {
      // The ConfigProvider is read from the supplier at the time of this call.
      return newInstance(configProvider.get());
   }
}
