package com.fenvevo.txresult.failed;

import wm.b_2;

import yn.a_2;

/**
 * Sets the view model factory on a TransactionFailedFragment it is handed, so the fragment must
 * already exist.
 */
public final class TransactionFailedFragment_MembersInjector implements b_2<TransactionFailedFragment> {
  private final a_2<TransactionFailedViewModel.TransactionFailedViewModelFactory> viewModelFactoryProvider;

  public TransactionFailedFragment_MembersInjector(
      a_2<TransactionFailedViewModel.TransactionFailedViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static b_2<TransactionFailedFragment> create(
      a_2<TransactionFailedViewModel.TransactionFailedViewModelFactory> viewModelFactoryProvider) {
    return new TransactionFailedFragment_MembersInjector(viewModelFactoryProvider);
  }

  /**
   * Assigns the field directly, so viewModelFactory must stay non-private and reachable from this
   * package.
   */
  public static void injectViewModelFactory(TransactionFailedFragment instance,
      TransactionFailedViewModel.TransactionFailedViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  @Override
  public void injectMembers(TransactionFailedFragment instance) {
    // get() runs again on every call, once per fragment passed in.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
