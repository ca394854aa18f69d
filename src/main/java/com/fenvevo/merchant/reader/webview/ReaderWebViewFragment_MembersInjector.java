/*
 * Fills ReaderWebViewFragment's observability adapter field during injection. create stores one
 * ReaderObservabilityAdapterApi Provider, and each injectMembers call fetches a value from it and
 * assigns it through injectObservabilityAdapter.
 */
package com.fenvevo.merchant.reader.webview;

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReaderWebViewFragment_MembersInjector implements MembersInjector<ReaderWebViewFragment> {
    private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

    public ReaderWebViewFragment_MembersInjector(Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
        this.observabilityAdapterProvider = observabilityAdapterProvider;
    }

    public static MembersInjector<ReaderWebViewFragment> create(Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
        return new ReaderWebViewFragment_MembersInjector(observabilityAdapterProvider);
    }

    public static void injectObservabilityAdapter(ReaderWebViewFragment instance, ReaderObservabilityAdapterApi observabilityAdapter) {
        // Direct field write, so the fragment's field must be visible within this package.
        instance.observabilityAdapter = observabilityAdapter;
    }

    @Override
    public void injectMembers(ReaderWebViewFragment instance) {
        // Fetches a new value from the Provider on every call; nothing is cached between
        // instances.
        injectObservabilityAdapter(instance, observabilityAdapterProvider.get());
    }
}
