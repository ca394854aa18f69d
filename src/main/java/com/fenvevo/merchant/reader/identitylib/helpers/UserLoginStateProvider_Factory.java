/*
 * Produces UserLoginStateProvider instances, each built around an IdentityModel taken from the
 * stored provider when get() is called.
 */
package com.fenvevo.merchant.reader.identitylib.helpers;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import inject.InjectProvider;

public final class UserLoginStateProvider_Factory implements InjectProvider<UserLoginStateProvider> {
  private final InjectProvider<IdentityModel> identityModelProvider;

  public UserLoginStateProvider_Factory(InjectProvider<IdentityModel> identityModelProvider) {
    this.identityModelProvider = identityModelProvider;
  }

  public static UserLoginStateProvider_Factory create(
      InjectProvider<IdentityModel> identityModelProvider) {
    return new UserLoginStateProvider_Factory(identityModelProvider);
  }

  public static UserLoginStateProvider newInstance(IdentityModel identityModel) {
    return new UserLoginStateProvider(identityModel);
  }

  @Override
  public UserLoginStateProvider get() {
    // No caching: every get() builds a new UserLoginStateProvider and asks identityModelProvider
    // again. Any sharing of the model comes from that provider's scope.
    return newInstance(identityModelProvider.get());
  }
}
