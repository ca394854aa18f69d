/*
 * Supplies ReaderQualityIndicatorEventHandler objects by combining four dependencies: reader
 * preferences, the card reader helper, the reader observability adapter and the event bus wrapper.
 * The providers are captured once, in the constructor or create(). Each get() resolves all four at
 * that moment, and newInstance() then calls the handler constructor. Every get() returns a new
 * handler; whether handlers share their dependencies depends on what the providers return.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import inject.InjectProvider;

public final class ReaderQualityIndicatorEventHandler_Factory implements InjectProvider<ReaderQualityIndicatorEventHandler> {
  private final InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final InjectProvider<CardReaderHelper> cardReaderHelperProvider;

  /**
   * Typed as ReaderObservabilityAdapterApi, so whatever object of that type the provider returns
   * is passed to the handler unchanged.
   */
  private final InjectProvider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final InjectProvider<EventBusWrapper> eventBusWrapperProvider;

  public ReaderQualityIndicatorEventHandler_Factory(
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      InjectProvider<CardReaderHelper> cardReaderHelperProvider,
      InjectProvider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider) {
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
  }

  /**
   * Does nothing beyond calling the public constructor with the same four providers.
   */
  public static ReaderQualityIndicatorEventHandler_Factory create(
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      InjectProvider<CardReaderHelper> cardReaderHelperProvider,
      InjectProvider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      InjectProvider<EventBusWrapper> eventBusWrapperProvider) {
    return new ReaderQualityIndicatorEventHandler_Factory(readerPreferencesManagerProvider, cardReaderHelperProvider, observabilityAdapterProvider, eventBusWrapperProvider);
  }

  public static ReaderQualityIndicatorEventHandler newInstance(
      ReaderPreferencesManager readerPreferencesManager, CardReaderHelper cardReaderHelper,
      ReaderObservabilityAdapterApi observabilityAdapter, EventBusWrapper eventBusWrapper) {
    return new ReaderQualityIndicatorEventHandler(readerPreferencesManager, cardReaderHelper, observabilityAdapter, eventBusWrapper);
  }

  @Override
  public ReaderQualityIndicatorEventHandler get() {
    // Resolves the providers in the order the constructor expects them; an exception thrown by any
    // provider propagates out of get(), and no handler is built.
    return newInstance(readerPreferencesManagerProvider.get(), cardReaderHelperProvider.get(), observabilityAdapterProvider.get(), eventBusWrapperProvider.get());
  }
}
