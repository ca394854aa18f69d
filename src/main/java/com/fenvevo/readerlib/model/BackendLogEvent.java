package com.fenvevo.readerlib.model;

import org.json.JSONObject;

/**
 * This class is used for logging events to backend
 */
public class BackendLogEvent {
    /**
     * Stored as given. MirivoReaderDetector puts the chipsig_exception wrapper here.
     */
    private final JSONObject mMessage;

    public BackendLogEvent(JSONObject message) {
        mMessage = message;
    }

    public JSONObject getMessage() {
        return mMessage;
    }
}
