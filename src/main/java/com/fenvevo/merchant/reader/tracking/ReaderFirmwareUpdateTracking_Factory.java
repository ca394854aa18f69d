/*
 * Builds ReaderFirmwareUpdateTracking objects from providers of analytics, a card reader helper
 * and reader preferences. The providers are stored on construction or via create, and each get
 * call resolves all three and passes them to newInstance, so every call yields a new tracking
 * object.
 */
package com.fenvevo.merchant.reader.tracking;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import javax.inject.Provider;

@SuppressWarnings({
        "rawtypes"
})
public final class ReaderFirmwareUpdateTracking_Factory implements Provider {
  private final Provider<Analytics> trackerProvider;

  private final Provider<CardReaderHelper> cardReaderHelperProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  public ReaderFirmwareUpdateTracking_Factory(
      Provider<Analytics> trackerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    this.trackerProvider = trackerProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
  }

  @Override
  public ReaderFirmwareUpdateTracking get() {
    // Resolved in the order analytics, card reader helper, preferences; a failure in one stops the
    // later calls and nothing is built.
    return newInstance(trackerProvider.get(), cardReaderHelperProvider.get(), readerPreferencesManagerProvider.get());
  }

  public static ReaderFirmwareUpdateTracking_Factory create(
      Provider<Analytics> trackerProvider,
      Provider<CardReaderHelper> cardReaderHelperProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    return new ReaderFirmwareUpdateTracking_Factory(trackerProvider, cardReaderHelperProvider, readerPreferencesManagerProvider);
  }

  public static ReaderFirmwareUpdateTracking newInstance(Analytics tracker,
      CardReaderHelper cardReaderHelper, ReaderPreferencesManager readerPreferencesManager) {
    // Callers holding the three values can use this directly; nothing is cached, and each call
    // constructs a new object.
    return new ReaderFirmwareUpdateTracking(tracker, cardReaderHelper, readerPreferencesManager);
  }
}
