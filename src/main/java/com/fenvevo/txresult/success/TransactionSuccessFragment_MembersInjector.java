/*
 * Dagger members injector that fills TransactionSuccessFragment's viewModelFactory field. create
 * wraps a provider; injectMembers asks that provider for a factory on every call and hands it to
 * the static injectViewModelFactory, which assigns the field directly. The field therefore has to
 * stay visible to this package.
 */
package com.fenvevo.txresult.success;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransactionSuccessFragment_MembersInjector implements MembersInjector<TransactionSuccessFragment> {
  private final Provider<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> viewModelFactoryProvider;

  public TransactionSuccessFragment_MembersInjector(
      Provider<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<TransactionSuccessFragment> create(
      Provider<TransactionSuccessViewModel.TransactionSuccessViewModelFactory> viewModelFactoryProvider) {
    return new TransactionSuccessFragment_MembersInjector(viewModelFactoryProvider);
  }

  public static void injectViewModelFactory(TransactionSuccessFragment instance,
      TransactionSuccessViewModel.TransactionSuccessViewModelFactory viewModelFactory) {
    // Plain field write with no null check, so a null factory is stored as given.
    instance.viewModelFactory = viewModelFactory;
  }

  @Override
  public void injectMembers(TransactionSuccessFragment instance) {
    // The provider is queried once per injection; whether fragments share one factory depends on
    // the binding behind it.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
