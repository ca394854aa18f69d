package com.fenvevo.reader.core.pinplus.transport;

/**
 * Told by a reader transport when the link to the reader is up, when a message has gone out, and
 * when the link could not be opened or a message could not be sent.
 */
public interface TransportListener {
    void onTransportReady();

    void onMessageSent();

    void onError();
}
