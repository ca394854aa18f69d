package com.fenvevo.merchant.reader.webview;

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import dagger.MembersInjector;

import yn.a_2;

/**
 * Assigns observabilityAdapter directly, so the field must stay reachable from this package. It
 * stays null until injectMembers runs.
 */
public final class ReaderWebViewFragment_MembersInjector implements MembersInjector<ReaderWebViewFragment> {
    private final a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

    public ReaderWebViewFragment_MembersInjector(a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
        this.observabilityAdapterProvider = observabilityAdapterProvider;
    }

    public static MembersInjector<ReaderWebViewFragment> create(a_2<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
        return new ReaderWebViewFragment_MembersInjector(observabilityAdapterProvider);
    }

    public static void injectObservabilityAdapter(ReaderWebViewFragment instance, ReaderObservabilityAdapterApi observabilityAdapter) {
        instance.observabilityAdapter = observabilityAdapter;
    }

    @Override
    public void injectMembers(ReaderWebViewFragment instance) {
        // The source is read at each injection, so each fragment gets whatever the source returns
        // at that moment.
        injectObservabilityAdapter(instance, observabilityAdapterProvider.get());
    }
}
