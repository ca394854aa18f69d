/*
 * Builds GetCardReaderSetupActivityIntentUseCase objects from two wrapped providers, one for
 * SoloUsbIdentifier and one for ReaderPreferencesManager. create and the constructor only store
 * them. get() fetches one value from each per call and hands both to newInstance.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import javax.inject.Provider;

public final class GetCardReaderSetupActivityIntentUseCase_Factory implements Provider {
   private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

   private final Provider<SoloUsbIdentifier> soloUsbIdentifierProvider;

   /**
    * Parameters come identifier first, then preferences, the reverse of the field declaration
    * order. The field order has no effect; only this argument order matters to callers.
    */
   public GetCardReaderSetupActivityIntentUseCase_Factory(Provider<SoloUsbIdentifier> soloUsbIdentifierProvider, Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
      this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
      this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
   }

   public static GetCardReaderSetupActivityIntentUseCase_Factory create(Provider<SoloUsbIdentifier> soloUsbIdentifierProvider, Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
      return new GetCardReaderSetupActivityIntentUseCase_Factory(soloUsbIdentifierProvider, readerPreferencesManagerProvider);
   }

   /**
    * Arguments are forwarded in the order the use case constructor takes them. The two types
    * differ, so a swap would not compile.
    */
   public static GetCardReaderSetupActivityIntentUseCase newInstance(SoloUsbIdentifier soloUsbIdentifier, ReaderPreferencesManager readerPreferencesManager) {
      return new GetCardReaderSetupActivityIntentUseCase(soloUsbIdentifier, readerPreferencesManager);
   }

   /**
    * Queries the identifier provider before the preferences provider and builds a new use case on
    * every call.
    */
   @Override
   public GetCardReaderSetupActivityIntentUseCase get() {
      return newInstance(soloUsbIdentifierProvider.get(), readerPreferencesManagerProvider.get());
   }
}
