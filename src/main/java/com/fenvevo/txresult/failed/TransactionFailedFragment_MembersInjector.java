/*
 * Dagger members injector that fills TransactionFailedFragment's viewModelFactory field. create
 * wraps a provider; injectMembers asks that provider for a factory on every call and hands it to
 * the static injectViewModelFactory, which assigns the field directly. The field therefore has to
 * stay visible to this package.
 */
package com.fenvevo.txresult.failed;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransactionFailedFragment_MembersInjector implements MembersInjector<TransactionFailedFragment> {
  private final Provider<TransactionFailedViewModel.TransactionFailedViewModelFactory> viewModelFactoryProvider;

  public TransactionFailedFragment_MembersInjector(
      Provider<TransactionFailedViewModel.TransactionFailedViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TransactionFailedFragment> create(
      Provider<TransactionFailedViewModel.TransactionFailedViewModelFactory> viewModelFactoryProvider) {
    return new TransactionFailedFragment_MembersInjector(viewModelFactoryProvider);
  }

  public static void injectViewModelFactory(TransactionFailedFragment instance,
      TransactionFailedViewModel.TransactionFailedViewModelFactory viewModelFactory) {
    // Plain field write with no null check, so a null factory is stored as given.
    instance.viewModelFactory = viewModelFactory;
  }

  @Override
  public void injectMembers(TransactionFailedFragment instance) {
    // The provider is queried once per injection; whether fragments share one factory depends on
    // the binding behind it.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
