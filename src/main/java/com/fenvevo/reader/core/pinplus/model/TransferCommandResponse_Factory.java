/*
 * Builds TransferCommandResponse objects from two providers, one for a
 * TransferCommand.TransferAction and one for a ReaderResponse. get fetches the action before the
 * response and passes both to newInstance, which calls the constructor in the same order. Nothing
 * is cached, so every call resolves both providers again.
 */
package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand;

import javax.inject.Provider;

public final class TransferCommandResponse_Factory implements Provider<TransferCommandResponse> {
    private final Provider<TransferCommand.TransferAction> actionProvider;

    private final Provider<ReaderResponse> readerResponseProvider;

    /**
     * Only stores the providers; nothing is fetched here.
     */
    public TransferCommandResponse_Factory(Provider<TransferCommand.TransferAction> actionProvider,
            Provider<ReaderResponse> readerResponseProvider) {
        this.actionProvider = actionProvider;
        this.readerResponseProvider = readerResponseProvider;
    }

    public static TransferCommandResponse_Factory create(
            Provider<TransferCommand.TransferAction> actionProvider,
            Provider<ReaderResponse> readerResponseProvider) {
        return new TransferCommandResponse_Factory(
                actionProvider,
                readerResponseProvider
        );
    }

    /**
     * Argument order matches the constructor, action first and then the reader response; swapping
     * them will not compile because the types differ.
     */
    public static TransferCommandResponse newInstance(TransferCommand.TransferAction action,
            ReaderResponse readerResponse) {
        return new TransferCommandResponse(action, readerResponse);
    }

    @Override
    public TransferCommandResponse get() {
        return newInstance(
                actionProvider.get(),
                readerResponseProvider.get()
        );
    }
}
