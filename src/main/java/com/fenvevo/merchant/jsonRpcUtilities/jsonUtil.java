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

    /**
     * The value at the path: names joined by dots go down through nested objects
     * ("directive.params.progress"); null when any step is missing.
     */
    private static Object get(JSONObject object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(name);
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static String getString(JSONObject object, String path) {
        Object value = get(object, path);
        return value == null ? "" : value.toString();
    }

    /** The number at the path, or the default when there is none. */
    public static Double getDouble(JSONObject object, String path, Double defaultValue) {
        Object value = get(object, path);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : defaultValue;
    }

    /** The boolean at the path, or the default when there is none; another type fails the cast. */
    public static Boolean getBool(JSONObject object, String path, Boolean defaultValue) {
        Object value = get(object, path);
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
