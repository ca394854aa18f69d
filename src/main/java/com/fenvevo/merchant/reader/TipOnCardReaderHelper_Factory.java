/*
 * Builds TipOnCardReaderHelper from a ReaderPreferencesManager and an IdentityModel, each taken
 * from its own stored provider only when get() runs; newInstance does the same construction for
 * callers that already hold both objects.
 */
package com.fenvevo.merchant.reader;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import inject.InjectProvider;

public final class TipOnCardReaderHelper_Factory implements InjectProvider {
  private final InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  private final InjectProvider<IdentityModel> identityModelProvider;

  public TipOnCardReaderHelper_Factory(
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      InjectProvider<IdentityModel> identityModelProvider) {
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
    this.identityModelProvider = identityModelProvider;
  }

  public static TipOnCardReaderHelper_Factory create(
      InjectProvider<ReaderPreferencesManager> readerPreferencesManagerProvider,
      InjectProvider<IdentityModel> identityModelProvider) {
    return new TipOnCardReaderHelper_Factory(readerPreferencesManagerProvider, identityModelProvider);
  }

  public static TipOnCardReaderHelper newInstance(ReaderPreferencesManager readerPreferencesManager,
      IdentityModel identityModel) {
    return new TipOnCardReaderHelper(readerPreferencesManager, identityModel);
  }

  /**
   * Asks both providers again on every call, left to right, and constructs a new helper. Two calls
   * therefore give two helpers, and they share dependencies only if the providers return the same
   * objects.
   */
  @Override
  public TipOnCardReaderHelper get() {
    return newInstance(readerPreferencesManagerProvider.get(), identityModelProvider.get());
  }
}
