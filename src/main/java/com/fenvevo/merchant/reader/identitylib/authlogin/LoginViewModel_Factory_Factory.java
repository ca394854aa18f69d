/*
 * Supplies LoginViewModel.Factory, the nested factory type of LoginViewModel, rather than the view
 * model itself, which makes this class a factory of a factory. It stores five providers: two
 * analytics wrappers, the app auth request config, the auth request provider and the identity
 * observability logger. Each get() resolves all of them and passes them to newInstance(), which
 * constructs a new LoginViewModel.Factory. How that factory later builds view models is left to
 * LoginViewModel.Factory itself.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.base.analytics.observability.FirebaseWrapper;
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.AppAuthRequestConfigProvider;
import com.fenvevo.optimizely.OptimizelyAnalytics;

import inject.InjectProvider;

public final class LoginViewModel_Factory_Factory implements InjectProvider<LoginViewModel.Factory> {
  private final InjectProvider<FirebaseWrapper> firebaseWrapperProvider;

  private final InjectProvider<OptimizelyAnalytics> optimizelyAnalyticsProvider;

  /**
   * This field, like authRequestProvider below, holds an InjectProvider around a type whose own
   * name ends in Provider; call get() once to reach the wrapped object.
   */
  private final InjectProvider<AppAuthRequestConfigProvider> appAuthRequestConfigProvider;

  private final InjectProvider<AuthRequestProvider> authRequestProvider;

  private final InjectProvider<IdentityObservabilityLogger> identityObservabilityLoggerProvider;

  public LoginViewModel_Factory_Factory(InjectProvider<FirebaseWrapper> firebaseWrapperProvider,
      InjectProvider<OptimizelyAnalytics> optimizelyAnalyticsProvider,
      InjectProvider<AppAuthRequestConfigProvider> appAuthRequestConfigProvider,
      InjectProvider<AuthRequestProvider> authRequestProvider,
      InjectProvider<IdentityObservabilityLogger> identityObservabilityLoggerProvider) {
    this.firebaseWrapperProvider = firebaseWrapperProvider;
    this.optimizelyAnalyticsProvider = optimizelyAnalyticsProvider;
    this.appAuthRequestConfigProvider = appAuthRequestConfigProvider;
    this.authRequestProvider = authRequestProvider;
    this.identityObservabilityLoggerProvider = identityObservabilityLoggerProvider;
  }

  public static LoginViewModel_Factory_Factory create(
      InjectProvider<FirebaseWrapper> firebaseWrapperProvider,
      InjectProvider<OptimizelyAnalytics> optimizelyAnalyticsProvider,
      InjectProvider<AppAuthRequestConfigProvider> appAuthRequestConfigProvider,
      InjectProvider<AuthRequestProvider> authRequestProvider,
      InjectProvider<IdentityObservabilityLogger> identityObservabilityLoggerProvider) {
    return new LoginViewModel_Factory_Factory(firebaseWrapperProvider, optimizelyAnalyticsProvider, appAuthRequestConfigProvider, authRequestProvider, identityObservabilityLoggerProvider);
  }

  /**
   * The parameter names differ from the field names, but their order matches the
   * LoginViewModel.Factory constructor: the two analytics wrappers, the request config, the
   * request provider and the logger.
   */
  public static LoginViewModel.Factory newInstance(FirebaseWrapper firebase,
      OptimizelyAnalytics optimizelyAnalytics, AppAuthRequestConfigProvider appAuthRequestConfigProvider,
      AuthRequestProvider authRequestProvider, IdentityObservabilityLogger logger) {
    return new LoginViewModel.Factory(firebase, optimizelyAnalytics, appAuthRequestConfigProvider, authRequestProvider, logger);
  }

  @Override
  public LoginViewModel.Factory get() {
    // Each call returns a distinct LoginViewModel.Factory, and the five providers are queried left
    // to right.
    return newInstance(firebaseWrapperProvider.get(), optimizelyAnalyticsProvider.get(), appAuthRequestConfigProvider.get(), authRequestProvider.get(), identityObservabilityLoggerProvider.get());
  }
}
