/*
 * Builds GetBaseSupportUrlByCountryUseCase objects for code that asks a javax.inject.Provider.
 * Each one receives the IdentityModel taken from a wrapped provider at the moment get() runs.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import javax.inject.Provider;

public final class GetBaseSupportUrlByCountryUseCase_Factory implements Provider {
   private final Provider<IdentityModel> identityModelProvider;

   public GetBaseSupportUrlByCountryUseCase_Factory(Provider<IdentityModel> identityModelProvider) {
      this.identityModelProvider = identityModelProvider;
   }

   public static GetBaseSupportUrlByCountryUseCase_Factory create(Provider<IdentityModel> identityModelProvider) {
      return new GetBaseSupportUrlByCountryUseCase_Factory(identityModelProvider);
   }

   /**
    * Static path for callers that already hold an IdentityModel and skip the provider.
    */
   public static GetBaseSupportUrlByCountryUseCase newInstance(IdentityModel identityModel) {
      return new GetBaseSupportUrlByCountryUseCase(identityModel);
   }

   @Override
   public GetBaseSupportUrlByCountryUseCase get() {
      return newInstance(identityModelProvider.get());
   }
}
