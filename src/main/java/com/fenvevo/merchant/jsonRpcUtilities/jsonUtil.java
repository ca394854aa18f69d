package com.fenvevo.merchant.jsonRpcUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets values in the JSON objects the SDK sends; a value that JSON can't hold is left out.
 */
public final class jsonUtil {
    private jsonUtil() {
    }

    public static void setInt(JSONObject object, String name, int value) {
        try {
            object.put(name, value);
        } catch (JSONException ignored) {
        }
    }

    public static void setString(JSONObject object, String name, String value) {
        try {
            object.put(name, value);
        } catch (JSONException ignored) {
        }
    }
}
