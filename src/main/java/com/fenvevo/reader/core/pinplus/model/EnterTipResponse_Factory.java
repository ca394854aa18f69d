/*
 * Creates EnterTipResponse objects from a provided ReaderResponse. Because the EnterTipResponse
 * constructor parses the reply, each get call parses whatever response the provider returns at
 * that moment.
 */
package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.ReaderResponse;

import javax.inject.Provider;

public final class EnterTipResponse_Factory implements Provider<EnterTipResponse> {
    private final Provider<ReaderResponse> readerResponseProvider;

    public EnterTipResponse_Factory(Provider<ReaderResponse> readerResponseProvider) {
        this.readerResponseProvider = readerResponseProvider;
    }

    public static EnterTipResponse_Factory create(Provider<ReaderResponse> readerResponseProvider) {
        return new EnterTipResponse_Factory(
                readerResponseProvider
        );
    }

    /**
     * Same construction without a provider, for callers that already hold the response.
     */
    public static EnterTipResponse newInstance(ReaderResponse readerResponse) {
        return new EnterTipResponse(readerResponse);
    }

    @Override
    public EnterTipResponse get() {
        return newInstance(
                readerResponseProvider.get()
        );
    }
}
