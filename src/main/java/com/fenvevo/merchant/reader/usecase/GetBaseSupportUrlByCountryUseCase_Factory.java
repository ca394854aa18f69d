package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import yn.a_2;

/**
 * Builds a new GetBaseSupportUrlByCountryUseCase on every get() call.
 */
public final class GetBaseSupportUrlByCountryUseCase_Factory implements a_2 {
   private final a_2<IdentityModel> identityModelProvider;

   public GetBaseSupportUrlByCountryUseCase_Factory(a_2<IdentityModel> identityModelProvider) {
      this.identityModelProvider = identityModelProvider;
   }

   public static GetBaseSupportUrlByCountryUseCase_Factory create(a_2<IdentityModel> identityModelProvider) {
      return new GetBaseSupportUrlByCountryUseCase_Factory(identityModelProvider);
   }

   /**
    * Builds the use case from an IdentityModel passed in directly, without any supplier.
    */
   public static GetBaseSupportUrlByCountryUseCase newInstance(IdentityModel identityModel) {
      return new GetBaseSupportUrlByCountryUseCase(identityModel);
   }

   @Override
   public GetBaseSupportUrlByCountryUseCase get() {
      return newInstance(identityModelProvider.get());
   }
}
