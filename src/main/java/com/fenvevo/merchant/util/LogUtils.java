package com.fenvevo.merchant.util;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.readerlib.model.BackendLogEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what the backend should hear about: the message goes to the log and, as a backend log
 * event, onto the SDK's bus for the backend logger.
 */
public class LogUtils {

    public void logToBackend(String message) {
        Log.w(message);
        JSONObject event = new JSONObject();
        try {
            event.put("message", message);
        } catch (JSONException ignored) {
        }
        CoreState.getBus().post(new BackendLogEvent(event));
    }
}
