/*
 * Creates LoginIntentProvider objects from three dependencies: the auth-login toggle, an
 * AuthRequestProvider and the affiliate model. The constructor and create() only store the three
 * providers. Nothing is resolved until get(), which reads each provider once, left to right, and
 * passes the results to newInstance.
 */
package com.fenvevo.merchant.reader.identitylib.helpers;

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.models.AffiliateModel;

import inject.InjectProvider;

public final class LoginIntentProvider_Factory implements InjectProvider<LoginIntentProvider> {
  private final InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final InjectProvider<AuthRequestProvider> authRequestProvider;

  private final InjectProvider<AffiliateModel> affiliateModelProvider;

  public LoginIntentProvider_Factory(
      InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      InjectProvider<AuthRequestProvider> authRequestProvider,
      InjectProvider<AffiliateModel> affiliateModelProvider) {
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.authRequestProvider = authRequestProvider;
    this.affiliateModelProvider = affiliateModelProvider;
  }

  public static LoginIntentProvider_Factory create(
      InjectProvider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      InjectProvider<AuthRequestProvider> authRequestProvider,
      InjectProvider<AffiliateModel> affiliateModelProvider) {
    return new LoginIntentProvider_Factory(identityAuthLoginToggleProvider, authRequestProvider, affiliateModelProvider);
  }

  /**
   * Arguments go positionally to the LoginIntentProvider constructor in the order toggle, request
   * provider, affiliate model. Here authRequestProvider1 is the resolved AuthRequestProvider
   * itself, not the InjectProvider field of the same base name.
   */
  public static LoginIntentProvider newInstance(
      IdentityAuthLoginToggle identityAuthLoginToggle,
      AuthRequestProvider authRequestProvider1, AffiliateModel affiliateModel) {
    return new LoginIntentProvider(identityAuthLoginToggle, authRequestProvider1, affiliateModel);
  }

  @Override
  public LoginIntentProvider get() {
    // Each call builds a new LoginIntentProvider and nothing is cached here. If one provider
    // throws, the providers after it are not asked.
    return newInstance(identityAuthLoginToggleProvider.get(), authRequestProvider.get(), affiliateModelProvider.get());
  }
}
