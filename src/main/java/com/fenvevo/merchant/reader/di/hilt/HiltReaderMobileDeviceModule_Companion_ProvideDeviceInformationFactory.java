/*
 * Supplies a DeviceInformation built by
 * HiltReaderMobileDeviceModule.Companion.provideDeviceInformation from a Context and an
 * IdentityModel. get resolves both providers on every call and passes them to the static
 * provideDeviceInformation, which adds only the non-null check on the result. The factory holds no
 * other state.
 */
package com.fenvevo.merchant.reader.di.hilt;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory implements Provider<DeviceInformation> {
  private final Provider<Context> contextProvider;

  private final Provider<IdentityModel> identityModelProvider;

  public HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory(
      Provider<Context> contextProvider,
      Provider<IdentityModel> identityModelProvider) {
    this.contextProvider = contextProvider;
    this.identityModelProvider = identityModelProvider;
  }

  @Override
  public DeviceInformation get() {
    // The Context provider is asked before the IdentityModel provider, following Java's
    // left-to-right evaluation of arguments.
    return provideDeviceInformation(contextProvider.get(), identityModelProvider.get());
  }

  public static HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory create(
      Provider<Context> contextProvider,
      Provider<IdentityModel> identityModelProvider) {
    return new HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory(contextProvider, identityModelProvider);
  }

  public static DeviceInformation provideDeviceInformation(Context context,
      IdentityModel identityModel) {
    return Preconditions.checkNotNullFromProvides(HiltReaderMobileDeviceModule.Companion.provideDeviceInformation(context, identityModel));
  }
}
