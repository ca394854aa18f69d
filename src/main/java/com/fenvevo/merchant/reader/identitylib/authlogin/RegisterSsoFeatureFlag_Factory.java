/*
 * Supplies RegisterSsoFeatureFlag objects from a single RegisterRemoteConfig. get() resolves the
 * config provider and passes the value to newInstance(), which constructs a new flag on each call.
 * IdentityAuthLoginToggle_Factory in this document takes a provider of this flag type.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.merchant.reader.identitylib.models.RegisterRemoteConfig;

import inject.InjectProvider;

public final class RegisterSsoFeatureFlag_Factory implements InjectProvider<RegisterSsoFeatureFlag> {
  private final InjectProvider<RegisterRemoteConfig> registerRemoteConfigProvider;

  public RegisterSsoFeatureFlag_Factory(
      InjectProvider<RegisterRemoteConfig> registerRemoteConfigProvider) {
    this.registerRemoteConfigProvider = registerRemoteConfigProvider;
  }

  public static RegisterSsoFeatureFlag_Factory create(
      InjectProvider<RegisterRemoteConfig> registerRemoteConfigProvider) {
    return new RegisterSsoFeatureFlag_Factory(registerRemoteConfigProvider);
  }

  public static RegisterSsoFeatureFlag newInstance(RegisterRemoteConfig registerRemoteConfig) {
    return new RegisterSsoFeatureFlag(registerRemoteConfig);
  }

  @Override
  public RegisterSsoFeatureFlag get() {
    return newInstance(registerRemoteConfigProvider.get());
  }
}
