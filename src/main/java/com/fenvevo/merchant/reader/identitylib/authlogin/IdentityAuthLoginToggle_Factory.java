/*
 * Supplies IdentityAuthLoginToggle objects built from config, identity preferences, the affiliate
 * model and the register SSO feature flag. The providers are stored at construction. Each get()
 * resolves all four in constructor order and passes them through newInstance(), so each call
 * builds a new toggle. RegisterSsoFeatureFlag has its own factory in this document,
 * RegisterSsoFeatureFlag_Factory, which needs only a RegisterRemoteConfig.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;

import inject.InjectProvider;

public final class IdentityAuthLoginToggle_Factory implements InjectProvider<IdentityAuthLoginToggle> {
  /**
   * Despite its name, this field holds an InjectProvider wrapping ConfigProvider; call get() on it
   * to obtain the ConfigProvider itself.
   */
  private final InjectProvider<ConfigProvider> configProvider;

  private final InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  private final InjectProvider<AffiliateModel> affiliateModelProvider;

  private final InjectProvider<RegisterSsoFeatureFlag> registerSsoFeatureFlagProvider;

  public IdentityAuthLoginToggle_Factory(InjectProvider<ConfigProvider> configProvider,
      InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      InjectProvider<AffiliateModel> affiliateModelProvider,
      InjectProvider<RegisterSsoFeatureFlag> registerSsoFeatureFlagProvider) {
    this.configProvider = configProvider;
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
    this.affiliateModelProvider = affiliateModelProvider;
    this.registerSsoFeatureFlagProvider = registerSsoFeatureFlagProvider;
  }

  public static IdentityAuthLoginToggle_Factory create(
      InjectProvider<ConfigProvider> configProvider,
      InjectProvider<IdentityPreferencesManager> identityPreferencesManagerProvider,
      InjectProvider<AffiliateModel> affiliateModelProvider,
      InjectProvider<RegisterSsoFeatureFlag> registerSsoFeatureFlagProvider) {
    return new IdentityAuthLoginToggle_Factory(configProvider, identityPreferencesManagerProvider, affiliateModelProvider, registerSsoFeatureFlagProvider);
  }

  public static IdentityAuthLoginToggle newInstance(ConfigProvider configProvider,
      IdentityPreferencesManager identityPreferencesManager, AffiliateModel affiliateModel,
      RegisterSsoFeatureFlag registerSsoFeatureFlag) {
    return new IdentityAuthLoginToggle(configProvider, identityPreferencesManager, affiliateModel, registerSsoFeatureFlag);
  }

  @Override
  public IdentityAuthLoginToggle get() {
    // An exception from any of the four providers escapes get() before the toggle constructor
    // runs.
    return newInstance(configProvider.get(), identityPreferencesManagerProvider.get(), affiliateModelProvider.get(), registerSsoFeatureFlagProvider.get());
  }
}
