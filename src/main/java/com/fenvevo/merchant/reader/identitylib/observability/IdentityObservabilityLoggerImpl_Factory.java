/*
 * Builds IdentityObservabilityLoggerImpl from an ObservabilityProvider and a LocaleUtils helper.
 * Both are held as providers and resolved inside get() in that order. They are then passed through
 * newInstance to the logger's constructor, so each call yields a new logger.
 */
package com.fenvevo.merchant.reader.identitylib.observability;

import com.fenvevo.base.common.util.LocaleUtils;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import inject.InjectProvider;

public final class IdentityObservabilityLoggerImpl_Factory implements InjectProvider<IdentityObservabilityLoggerImpl> {
  private final InjectProvider<ObservabilityProvider> observabilityProvider;

  private final InjectProvider<LocaleUtils> localeUtilsProvider;

  public IdentityObservabilityLoggerImpl_Factory(
      InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<LocaleUtils> localeUtilsProvider) {
    this.observabilityProvider = observabilityProvider;
    this.localeUtilsProvider = localeUtilsProvider;
  }

  public static IdentityObservabilityLoggerImpl_Factory create(
      InjectProvider<ObservabilityProvider> observabilityProvider,
      InjectProvider<LocaleUtils> localeUtilsProvider) {
    return new IdentityObservabilityLoggerImpl_Factory(observabilityProvider, localeUtilsProvider);
  }

  /**
   * Static entry for callers that already hold both dependencies. The argument order,
   * observability provider then locale utilities, must match the logger's constructor.
   */
  public static IdentityObservabilityLoggerImpl newInstance(
      ObservabilityProvider observabilityProvider, LocaleUtils localeUtils) {
    return new IdentityObservabilityLoggerImpl(observabilityProvider, localeUtils);
  }

  @Override
  public IdentityObservabilityLoggerImpl get() {
    // If the observability provider's get() throws, localeUtilsProvider is never asked and no
    // logger is built.
    return newInstance(observabilityProvider.get(), localeUtilsProvider.get());
  }
}
