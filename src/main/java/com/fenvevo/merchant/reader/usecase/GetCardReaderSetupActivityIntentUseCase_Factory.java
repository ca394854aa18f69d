package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import yn.a_2;

public final class GetCardReaderSetupActivityIntentUseCase_Factory implements a_2 {
   private final a_2<ReaderPreferencesManager> readerPreferencesManagerProvider;

   private final a_2<SoloUsbIdentifier> soloUsbIdentifierProvider;

   /**
    * Parameters come in a different order than the field declarations. Their types differ, so a
    * swapped call will not compile.
    */
   public GetCardReaderSetupActivityIntentUseCase_Factory(a_2<SoloUsbIdentifier> soloUsbIdentifierProvider, a_2<ReaderPreferencesManager> readerPreferencesManagerProvider) {
      this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
      this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
   }

   public static GetCardReaderSetupActivityIntentUseCase_Factory create(a_2<SoloUsbIdentifier> soloUsbIdentifierProvider, a_2<ReaderPreferencesManager> readerPreferencesManagerProvider) {
      return new GetCardReaderSetupActivityIntentUseCase_Factory(soloUsbIdentifierProvider, readerPreferencesManagerProvider);
   }

   public static GetCardReaderSetupActivityIntentUseCase newInstance(SoloUsbIdentifier soloUsbIdentifier, ReaderPreferencesManager readerPreferencesManager) {
      return new GetCardReaderSetupActivityIntentUseCase(soloUsbIdentifier, readerPreferencesManager);
   }

   @Override
   public GetCardReaderSetupActivityIntentUseCase get() {
      // Both suppliers are read on every call, and each call builds a separate use case.
      return newInstance(soloUsbIdentifierProvider.get(), readerPreferencesManagerProvider.get());
   }
}
