/*
 * Produces GetIsSoloPrinterConnectedUseCase from five providers: the reader core manager, reader
 * preferences, a card reader helper, a Bluetooth helper and a WakeupCardReaderUseCase. That last
 * type lives in this same package, which is why it needs no import, and
 * WakeupCardReaderUseCase_Factory builds it. This use case in turn feeds
 * PrintWithSoloPrinterUseCase_Factory and SoloPrinterController_Factory. Providers are only stored
 * until get() asks each of them.
 */
package com.fenvevo.merchant.reader.controllers.usecase;

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import inject.InjectProvider;

public final class GetIsSoloPrinterConnectedUseCase_Factory implements InjectProvider {
  private final InjectProvider<ReaderCoreManager> readerCoreManagerProvider;

  private final InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final InjectProvider<CardReaderHelper> cardReaderHelperProvider;

  private final InjectProvider<BluetoothHelper> bluetoothHelperProvider;

  /**
   * Resolved to a WakeupCardReaderUseCase on every get(). If this provider is
   * WakeupCardReaderUseCase_Factory, each connected-check instance gets its own new wake-up use
   * case.
   */
  private final InjectProvider<WakeupCardReaderUseCase> wakeupCardReaderUseCaseProvider;

  public GetIsSoloPrinterConnectedUseCase_Factory(
      InjectProvider<ReaderCoreManager> readerCoreManagerProvider,
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      InjectProvider<CardReaderHelper> cardReaderHelperProvider,
      InjectProvider<BluetoothHelper> bluetoothHelperProvider,
      InjectProvider<WakeupCardReaderUseCase> wakeupCardReaderUseCaseProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.cardReaderHelperProvider = cardReaderHelperProvider;
    this.bluetoothHelperProvider = bluetoothHelperProvider;
    this.wakeupCardReaderUseCaseProvider = wakeupCardReaderUseCaseProvider;
  }

  public static GetIsSoloPrinterConnectedUseCase_Factory create(
      InjectProvider<ReaderCoreManager> readerCoreManagerProvider,
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      InjectProvider<CardReaderHelper> cardReaderHelperProvider,
      InjectProvider<BluetoothHelper> bluetoothHelperProvider,
      InjectProvider<WakeupCardReaderUseCase> wakeupCardReaderUseCaseProvider) {
    return new GetIsSoloPrinterConnectedUseCase_Factory(readerCoreManagerProvider, readerPreferencesManagerProvider, cardReaderHelperProvider, bluetoothHelperProvider, wakeupCardReaderUseCaseProvider);
  }

  /**
   * Takes ready dependencies and bypasses the providers; its parameter order must match the use
   * case constructor.
   */
  public static GetIsSoloPrinterConnectedUseCase newInstance(ReaderCoreManager readerCoreManager,
      ReaderPreferencesManager readerPreferencesManager, CardReaderHelper cardReaderHelper,
      BluetoothHelper bluetoothHelper, WakeupCardReaderUseCase wakeupCardReaderUseCase) {
    return new GetIsSoloPrinterConnectedUseCase(readerCoreManager, readerPreferencesManager, cardReaderHelper, bluetoothHelper, wakeupCardReaderUseCase);
  }

  /**
   * Calls the five providers in declaration order and builds a fresh use case, with nothing kept
   * between calls.
   */
  @Override
  public GetIsSoloPrinterConnectedUseCase get() {
    return newInstance(readerCoreManagerProvider.get(), readerPreferencesManagerProvider.get(), cardReaderHelperProvider.get(), bluetoothHelperProvider.get(), wakeupCardReaderUseCaseProvider.get());
  }
}
