/*
 * Builds SendSmsReceiptPresenter objects from providers of an identity model, analytics and an
 * event bus wrapper. The providers are stored on construction or through create, and every get
 * call resolves all three and hands them to newInstance, which calls the presenter constructor, so
 * each get returns a new presenter.
 */
package com.fenvevo.merchant.reader.presenter;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import javax.inject.Provider;

@SuppressWarnings({
        "rawtypes"
})
public final class SendSmsReceiptPresenter_Factory implements Provider {
  private final Provider<IdentityModel> identityModelProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  public SendSmsReceiptPresenter_Factory(
      Provider<IdentityModel> identityModelProvider,
      Provider<Analytics> analyticsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    this.identityModelProvider = identityModelProvider;
    this.analyticsProvider = analyticsProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  @Override
  public SendSmsReceiptPresenter get() {
    // The providers are queried left to right, identity model first; an exception from one stops
    // the rest and no presenter is created.
    return newInstance(identityModelProvider.get(), analyticsProvider.get(), eventBusWrapperProvider.get());
  }

  public static SendSmsReceiptPresenter_Factory create(
      Provider<IdentityModel> identityModelProvider,
      Provider<Analytics> analyticsProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider) {
    return new SendSmsReceiptPresenter_Factory(identityModelProvider, analyticsProvider, eventBusWrapperProvider);
  }

  public static SendSmsReceiptPresenter newInstance(
      IdentityModel identityModel,
      Analytics analytics,
      EventBusWrapper eventBusWrapper) {
    return new SendSmsReceiptPresenter(identityModel, analytics, eventBusWrapper);
  }
}
