/*
 * Produces PinPlusDeviceInfo instances, each made from the ReaderResponse that
 * readerResponseProvider returns when get runs; the factory keeps only the provider, never a built
 * object.
 */
package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.ReaderResponse;

import javax.inject.Provider;

public final class PinPlusDeviceInfo_Factory implements Provider<PinPlusDeviceInfo> {
    private final Provider<ReaderResponse> readerResponseProvider;

    public PinPlusDeviceInfo_Factory(Provider<ReaderResponse> readerResponseProvider) {
        this.readerResponseProvider = readerResponseProvider;
    }

    public static PinPlusDeviceInfo_Factory create(Provider<ReaderResponse> readerResponseProvider) {
        return new PinPlusDeviceInfo_Factory(
                readerResponseProvider
        );
    }

    /**
     * Builds directly from a given response, bypassing the provider.
     */
    public static PinPlusDeviceInfo newInstance(ReaderResponse readerResponse) {
        return new PinPlusDeviceInfo(readerResponse);
    }

    @Override
    public PinPlusDeviceInfo get() {
        return newInstance(
                readerResponseProvider.get()
        );
    }
}
