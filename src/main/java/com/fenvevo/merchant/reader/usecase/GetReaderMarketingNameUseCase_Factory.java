/*
 * Builds GetReaderMarketingNameUseCase objects, each constructed with the IdentityModel that a
 * wrapped javax.inject.Provider returns at get() time.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import javax.inject.Provider;

public final class GetReaderMarketingNameUseCase_Factory implements Provider {
   private final Provider<IdentityModel> identityModelProvider;

   public GetReaderMarketingNameUseCase_Factory(Provider<IdentityModel> identityModelProvider) {
      this.identityModelProvider = identityModelProvider;
   }

   public static GetReaderMarketingNameUseCase_Factory create(Provider<IdentityModel> identityModelProvider) {
      return new GetReaderMarketingNameUseCase_Factory(identityModelProvider);
   }

   /**
    * Lets callers that already hold an IdentityModel build the use case without going through a
    * provider.
    */
   public static GetReaderMarketingNameUseCase newInstance(IdentityModel identityModel) {
      return new GetReaderMarketingNameUseCase(identityModel);
   }

   /**
    * Each call fetches an IdentityModel anew and constructs a separate use case; nothing is kept
    * between calls.
    */
   @Override
   public GetReaderMarketingNameUseCase get() {
      return newInstance(identityModelProvider.get());
   }
}
