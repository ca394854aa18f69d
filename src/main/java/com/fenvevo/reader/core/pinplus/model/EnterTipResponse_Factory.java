package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.ReaderResponse;

import yn.a_2;

public final class EnterTipResponse_Factory implements a_2<EnterTipResponse> {
    private final a_2<ReaderResponse> readerResponseProvider;

    public EnterTipResponse_Factory(a_2<ReaderResponse> readerResponseProvider) {
        this.readerResponseProvider = readerResponseProvider;
    }

    public static EnterTipResponse_Factory create(a_2<ReaderResponse> readerResponseProvider) {
        return new EnterTipResponse_Factory(
                readerResponseProvider
        );
    }

    public static EnterTipResponse newInstance(ReaderResponse readerResponse) {
        return new EnterTipResponse(readerResponse);
    }

    /**
     * Returns a new EnterTipResponse per call. Parsing runs in its constructor, so each call
     * parses whatever readerResponseProvider yields again.
     */
    @Override
    public EnterTipResponse get() {
        return newInstance(
                readerResponseProvider.get()
        );
    }
}
