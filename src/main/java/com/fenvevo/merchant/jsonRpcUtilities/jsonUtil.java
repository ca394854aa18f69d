package com.fenvevo.merchant.jsonRpcUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and sets values in the JSON objects the SDK exchanges. A value that JSON can't hold is left
 * out; reading a value that isn't there gives the default (an empty string for strings).
 */
public final class jsonUtil {
    private jsonUtil() {
    }

    public static String getString(JSONObject object, String name) {
        return object.optString(name, "");
    }

    /** The boolean of that name, or the default when there is none; another type fails the cast. */
    public static Boolean getBool(JSONObject object, String name, Boolean defaultValue) {
        Object value = object.opt(name);
        return value == null ? defaultValue : (Boolean) value;
    }

    public static void setObject(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException ignored) {
        }
    }

    public static void setBool(JSONObject object, String name, boolean value) {
        try {
            object.put(name, value);
        } catch (JSONException ignored) {
        }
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
