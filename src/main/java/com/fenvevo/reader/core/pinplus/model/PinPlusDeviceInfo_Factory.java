package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.ReaderResponse;

import yn.a_2;

public final class PinPlusDeviceInfo_Factory implements a_2<PinPlusDeviceInfo> {
    private final a_2<ReaderResponse> readerResponseProvider;

    public PinPlusDeviceInfo_Factory(a_2<ReaderResponse> readerResponseProvider) {
        this.readerResponseProvider = readerResponseProvider;
    }

    public static PinPlusDeviceInfo_Factory create(a_2<ReaderResponse> readerResponseProvider) {
        return new PinPlusDeviceInfo_Factory(
                readerResponseProvider
        );
    }

    /**
     * For callers that already hold a ReaderResponse.
     */
    public static PinPlusDeviceInfo newInstance(ReaderResponse readerResponse) {
        return new PinPlusDeviceInfo(readerResponse);
    }

    /**
     * Builds a new PinPlusDeviceInfo on each call from the current readerResponseProvider value,
     * and nothing is cached.
     */
    @Override
    public PinPlusDeviceInfo get() {
        return newInstance(
                readerResponseProvider.get()
        );
    }
}
