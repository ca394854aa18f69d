package com.fenvevo.reader.core.Devices;

/**
 * Told by a reader device when its link to the reader is up, and when the reader cannot be reached
 * or asked (the link could not be opened, was lost, or a command could not go out).
 */
public interface CardReaderListener {
    void onReaderReady(CardReaderDevice device);

    void onReaderError(CardReaderDevice device);
}
