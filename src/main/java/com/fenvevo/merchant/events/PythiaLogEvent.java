package com.fenvevo.merchant.events;

import com.fenvevo.merchant.Models.LogType;

/**
 * An event for the SDK's backend log: how grave it is and what happened.
 */
public class PythiaLogEvent {
    private final LogType mLogType;
    private final String mMessage;

    public PythiaLogEvent(LogType logType, String message) {
        mLogType = logType;
        mMessage = message;
    }

    public LogType getLogType() {
        return mLogType;
    }

    public String getMessage() {
        return mMessage;
    }
}
