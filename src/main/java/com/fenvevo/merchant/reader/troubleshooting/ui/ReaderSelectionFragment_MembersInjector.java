/*
 * Fills the three use-case fields of an already created ReaderSelectionFragment, implementing
 * Dagger's MembersInjector. The constructor, or create(), stores one provider per field.
 * injectMembers then asks each provider for a value and hands it to the matching static setter,
 * which assigns the fragment's field directly. The static setters can also be called on their own
 * with a ready value, skipping the providers.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui;

import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderSelectionIconUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetTroubleshootedReaderArrayByCountryUseCase;
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase;

import dagger.MembersInjector;

import inject.InjectProvider;

public final class ReaderSelectionFragment_MembersInjector implements MembersInjector<ReaderSelectionFragment> {
  /**
   * Providers are kept rather than their values, so values are requested at injection time, once
   * per injectMembers call, not when the injector is built.
   */
  private final InjectProvider<GetReaderSelectionIconUseCase> getReaderSelectionIconUseCaseProvider;

  private final InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider;

  private final InjectProvider<GetTroubleshootedReaderArrayByCountryUseCase> getTroubleshootedReaderArrayByCountryUseCaseProvider;

  public ReaderSelectionFragment_MembersInjector(
      InjectProvider<GetReaderSelectionIconUseCase> getReaderSelectionIconUseCaseProvider,
      InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider,
      InjectProvider<GetTroubleshootedReaderArrayByCountryUseCase> getTroubleshootedReaderArrayByCountryUseCaseProvider) {
    this.getReaderSelectionIconUseCaseProvider = getReaderSelectionIconUseCaseProvider;
    this.getReaderMarketingNameUseCaseProvider = getReaderMarketingNameUseCaseProvider;
    this.getTroubleshootedReaderArrayByCountryUseCaseProvider = getTroubleshootedReaderArrayByCountryUseCaseProvider;
  }

  /**
   * Static counterpart of the constructor. It returns the interface type, so callers see only
   * injectMembers.
   */
  public static MembersInjector<ReaderSelectionFragment> create(
      InjectProvider<GetReaderSelectionIconUseCase> getReaderSelectionIconUseCaseProvider,
      InjectProvider<GetReaderMarketingNameUseCase> getReaderMarketingNameUseCaseProvider,
      InjectProvider<GetTroubleshootedReaderArrayByCountryUseCase> getTroubleshootedReaderArrayByCountryUseCaseProvider) {
    return new ReaderSelectionFragment_MembersInjector(getReaderSelectionIconUseCaseProvider, getReaderMarketingNameUseCaseProvider, getTroubleshootedReaderArrayByCountryUseCaseProvider);
  }

  @Override
  public void injectMembers(ReaderSelectionFragment instance) {
    // Each provider's get() runs exactly once per call, in the order icon, marketing name, reader
    // array. Injecting the same fragment twice overwrites all three fields with newly fetched
    // values.
    injectGetReaderSelectionIconUseCase(instance, getReaderSelectionIconUseCaseProvider.get());
    injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCaseProvider.get());
    injectGetTroubleshootedReaderArrayByCountryUseCase(instance, getTroubleshootedReaderArrayByCountryUseCaseProvider.get());
  }

  /**
   * The setter writes the field directly, so the fragment's field must not be private. No null
   * check is made, so a null argument is stored as is.
   */
  public static void injectGetReaderSelectionIconUseCase(ReaderSelectionFragment instance,
      GetReaderSelectionIconUseCase getReaderSelectionIconUseCase) {
    instance.getReaderSelectionIconUseCase = getReaderSelectionIconUseCase;
  }

  public static void injectGetReaderMarketingNameUseCase(ReaderSelectionFragment instance,
      GetReaderMarketingNameUseCase getReaderMarketingNameUseCase) {
    instance.getReaderMarketingNameUseCase = getReaderMarketingNameUseCase;
  }

  public static void injectGetTroubleshootedReaderArrayByCountryUseCase(
      ReaderSelectionFragment instance,
      GetTroubleshootedReaderArrayByCountryUseCase getTroubleshootedReaderArrayByCountryUseCase) {
    instance.getTroubleshootedReaderArrayByCountryUseCase = getTroubleshootedReaderArrayByCountryUseCase;
  }
}
