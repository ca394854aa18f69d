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

import yn.a_2;

/**
 * Builds a ReceiptPresenter from nine providers. Nothing is cached here: every get() call asks
 * each provider again and constructs a new presenter.
 */
@SuppressWarnings({
        "rawtypes"
})
public final class ReceiptPresenter_Factory implements a_2 {
  private final a_2<AffiliateModel> affiliateModelProvider;

  private final a_2<IdentityModel> identityModelProvider;

  private final a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final a_2<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider;

  private final a_2<Analytics> analyticsProvider;

  // Despite lacking the Provider suffix of its neighbours, this field holds a provider of
  // ConfigProvider, not the ConfigProvider itself.
  private final a_2<ConfigProvider> configProvider;

  private final a_2<EventBusWrapper> eventBusWrapperProvider;

  private final a_2<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider;

  private final a_2<ReaderPreferencesManager> readerPreferencesManagerProvider;

  public ReceiptPresenter_Factory(
      a_2<AffiliateModel> affiliateModelProvider,
      a_2<IdentityModel> identityModelProvider,
      a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      a_2<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider,
      a_2<Analytics> analyticsProvider,
      a_2<ConfigProvider> configProvider,
      a_2<EventBusWrapper> eventBusWrapperProvider,
      a_2<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider,
      a_2<ReaderPreferencesManager> readerPreferencesManagerProvider) {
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

  // Fetches all nine dependencies in the order newInstance declares them and returns a fresh
  // presenter. Whether those dependencies are shared depends only on what each provider returns.
  // An exception from any provider propagates and no presenter is built.
  @Override
  public ReceiptPresenter get() {
    return newInstance(affiliateModelProvider.get(), identityModelProvider.get(), observabilityAdapterProvider.get(), autoReceiptFeatureFlagProvider.get(), analyticsProvider.get(), configProvider.get(), eventBusWrapperProvider.get(), receiptPrintingHelperApiProvider.get(), readerPreferencesManagerProvider.get());
  }

  // Returns a new factory on every call. The providers are only stored and none is queried until
  // get().
  public static ReceiptPresenter_Factory create(
      a_2<AffiliateModel> affiliateModelProvider,
      a_2<IdentityModel> identityModelProvider,
      a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      a_2<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider,
      a_2<Analytics> analyticsProvider,
      a_2<ConfigProvider> configProvider,
      a_2<EventBusWrapper> eventBusWrapperProvider,
      a_2<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider,
      a_2<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    return new ReceiptPresenter_Factory(affiliateModelProvider, identityModelProvider, observabilityAdapterProvider, autoReceiptFeatureFlagProvider, analyticsProvider, configProvider, eventBusWrapperProvider, receiptPrintingHelperApiProvider, readerPreferencesManagerProvider);
  }

  // Static so a ReceiptPresenter can be built from values that are already resolved, without any
  // providers.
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
