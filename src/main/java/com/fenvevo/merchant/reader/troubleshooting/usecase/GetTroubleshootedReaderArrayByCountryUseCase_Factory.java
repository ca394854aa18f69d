/*
 * Builds GetTroubleshootedReaderArrayByCountryUseCase objects from an IdentityModel taken from a
 * held provider. get() fetches the identity model and passes it to newInstance, which runs the use
 * case constructor. create() is a static form of the constructor, and newInstance can be used
 * directly with a ready identity model.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import inject.InjectProvider;

public final class GetTroubleshootedReaderArrayByCountryUseCase_Factory implements InjectProvider {
  private final InjectProvider<IdentityModel> identityModelProvider;

  public GetTroubleshootedReaderArrayByCountryUseCase_Factory(
      InjectProvider<IdentityModel> identityModelProvider) {
    this.identityModelProvider = identityModelProvider;
  }

  @Override
  public GetTroubleshootedReaderArrayByCountryUseCase get() {
    // The identity model is requested on each get(), so each new use case receives whatever the
    // provider returns at that moment.
    return newInstance(identityModelProvider.get());
  }

  public static GetTroubleshootedReaderArrayByCountryUseCase_Factory create(
      InjectProvider<IdentityModel> identityModelProvider) {
    return new GetTroubleshootedReaderArrayByCountryUseCase_Factory(identityModelProvider);
  }

  public static GetTroubleshootedReaderArrayByCountryUseCase newInstance(
      IdentityModel identityModel) {
    return new GetTroubleshootedReaderArrayByCountryUseCase(identityModel);
  }
}
