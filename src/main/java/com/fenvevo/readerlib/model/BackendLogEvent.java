package com.fenvevo.readerlib.model;

import dn.c_2;

/**
 * This class is used for logging events to backend
 */
public class BackendLogEvent {
    /**
     * Stored as given. MirivoReaderDetector puts the chipsig_exception wrapper here.
     */
    private final c_2 mMessage;

    public BackendLogEvent(c_2 message) {
        mMessage = message;
    }

    public c_2 getMessage() {
        return mMessage;
    }
}
