/*
 * Builds ReceiptPresenter objects from nine dependency providers. The constructor, or the static
 * create method, stores the providers. Each call to get asks every provider for a value and passes
 * the nine values to newInstance, which calls the ReceiptPresenter constructor. Nothing is cached
 * here, so each get call yields a new presenter; whether its dependencies are shared depends on
 * what the providers return. Code that already holds the dependencies can call newInstance
 * directly and skip the providers.
 */
package com.fenvevo.merchant.reader.presenter;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;
import com.fenvevo.txresult.api.autoreceipt.AutoReceiptFeatureFlag;

import javax.inject.Provider;

@SuppressWarnings({
        "rawtypes"
})
public final class ReceiptPresenter_Factory implements Provider {
  // Each provider field is read only in get and none is resolved at construction, so no dependency
  // is created until a presenter is requested.
  private final Provider<AffiliateModel> affiliateModelProvider;

  private final Provider<IdentityModel> identityModelProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final Provider<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  // Stores the providers as given, with no null checks; a null provider only shows up later as a
  // NullPointerException when get calls it.
  public ReceiptPresenter_Factory(
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<IdentityModel> identityModelProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ConfigProvider> configProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    this.affiliateModelProvider = affiliateModelProvider;
    this.identityModelProvider = identityModelProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.autoReceiptFeatureFlagProvider = autoReceiptFeatureFlagProvider;
    this.analyticsProvider = analyticsProvider;
    this.configProvider = configProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.receiptPrintingHelperApiProvider = receiptPrintingHelperApiProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
  }

  @Override
  public ReceiptPresenter get() {
    // Java evaluates arguments left to right, so the providers are queried in parameter order,
    // affiliate model first and preferences manager last; if one throws, the later ones are not
    // queried and no presenter is built.
    return newInstance(affiliateModelProvider.get(), identityModelProvider.get(), observabilityAdapterProvider.get(), autoReceiptFeatureFlagProvider.get(), analyticsProvider.get(), configProvider.get(), eventBusWrapperProvider.get(), receiptPrintingHelperApiProvider.get(), readerPreferencesManagerProvider.get());
  }

  // Static equivalent of the constructor that returns a new factory on every call, so two
  // factories created here share only the providers passed in.
  public static ReceiptPresenter_Factory create(
      Provider<AffiliateModel> affiliateModelProvider,
      Provider<IdentityModel> identityModelProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider,
      Provider<Analytics> analyticsProvider,
      Provider<ConfigProvider> configProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    return new ReceiptPresenter_Factory(affiliateModelProvider, identityModelProvider, observabilityAdapterProvider, autoReceiptFeatureFlagProvider, analyticsProvider, configProvider, eventBusWrapperProvider, receiptPrintingHelperApiProvider, readerPreferencesManagerProvider);
  }

  // Builds a presenter from already resolved values without touching any provider; the arguments
  // go to the ReceiptPresenter constructor in this same order.
  public static ReceiptPresenter newInstance(
      AffiliateModel affiliateModel,
      IdentityModel identityModel,
      ReaderObservabilityAdapterApi observabilityAdapter,
      AutoReceiptFeatureFlag autoReceiptFeatureFlag,
      Analytics analytics,
      ConfigProvider configProvider,
      EventBusWrapper eventBusWrapper,
      ReceiptPrintingHelperApi receiptPrintingHelper,
      ReaderPreferencesManager readerPreferencesManager) {
    return new ReceiptPresenter(affiliateModel, identityModel, observabilityAdapter, autoReceiptFeatureFlag, analytics, configProvider, eventBusWrapper, receiptPrintingHelper, readerPreferencesManager);
  }
}
