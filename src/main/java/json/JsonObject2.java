package json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The app's JSON object: wraps android's org.json.JSONObject. Readers named get* throw JsonException
 * when the key is missing or the value has the wrong type; opt* readers return a fallback instead.
 * Writers return this, so calls can be chained. Nested objects and arrays come back as wrappers
 * over the same storage, so changes to them show in this object.
 */
public class JsonObject2 {

    final JSONObject json;

    public JsonObject2() {
        this(new JSONObject());
    }

    public JsonObject2(JSONObject json) {
        this.json = json;
    }

    /** Parses text; text that is not a JSON object throws JsonException. */
    public JsonObject2(String text) {
        if (text == null) throw new JsonException("null text");
        try {
            this.json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    /** Copies only the named keys; names missing from source are skipped. */
    public JsonObject2(JsonObject2 source, String[] names) {
        try {
            this.json = new JSONObject(source.json, names);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public JsonObject2(Map<?, ?> map) {
        this();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            put(String.valueOf(e.getKey()), e.getValue());
        }
    }

    private static JsonException missing(String key, String type) {
        return new JsonException("Value at " + key + " is missing or not " + type);
    }

    // ---- required readers

    public Object get(String key) {
        Object v = json.opt(key);
        if (v == null) throw missing(key, "set");
        return JsonValues.wrap(v);
    }

    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    /**
     * Same as optInt(key, fallback): the fallback when the key is missing or not a number.
     */
    public int getInt(String key, int fallback) {
        return optInt(key, fallback);
    }

    /**
     * Same as optString(key, fallback).
     */
    public String getString(String key, String fallback) {
        return optString(key, fallback);
    }

    public long getLong(String key) {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public double getDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public boolean getBoolean(String key) {
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public JsonObject2 getObject(String key) {
        JsonObject2 o = optObject(key);
        if (o == null) throw missing(key, "an object");
        return o;
    }

    public JsonObject2 getJsonObject(String key) {
        return getObject(key);
    }

    public JsonArray getArray(String key) {
        JsonArray a = optArray(key);
        if (a == null) throw missing(key, "an array");
        return a;
    }

    public JsonArray getJsonArray(String key) {
        return getArray(key);
    }

    // ---- optional readers

    /** The value, wrapped if it is an object or array; null when missing. */
    public Object opt(String key) {
        return JsonValues.wrap(json.opt(key));
    }

    public int optInt(String key) {
        return json.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public int optIntWithDefault(String key, int fallback) {
        return optInt(key, fallback);
    }

    public int getIntOrDefault(String key, int fallback) {
        return optInt(key, fallback);
    }

    public long optLong(String key) {
        return json.optLong(key);
    }

    public long optLong(String key, long fallback) {
        return json.optLong(key, fallback);
    }

    public double optDouble(String key) {
        return json.optDouble(key);
    }

    public double optDouble(String key, double fallback) {
        return json.optDouble(key, fallback);
    }

    public boolean optBoolean(String key) {
        return json.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return json.optBoolean(key, fallback);
    }

    /** "" when missing. */
    public String optString(String key) {
        return json.optString(key);
    }

    public String optString(String key, String fallback) {
        return json.optString(key, fallback);
    }

    /** null when missing or JSON null. */
    public String optStringOrNull(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public JsonObject2 optObject(String key) {
        JSONObject o = json.optJSONObject(key);
        return o != null ? new JsonObject2(o) : null;
    }

    public JsonObject2 optJsonObject(String key) {
        return optObject(key);
    }

    public JsonArray optArray(String key) {
        org.json.JSONArray a = json.optJSONArray(key);
        return a != null ? new JsonArray(a) : null;
    }

    public JsonArray optJsonArray(String key) {
        return optArray(key);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /** True when the key is missing or holds JSON null. */
    public boolean isNull(String key) {
        return json.isNull(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public int length() {
        return json.length();
    }

    public Object remove(String key) {
        return JsonValues.wrap(json.remove(key));
    }

    // ---- writers

    /** A null value removes the key. */
    public JsonObject2 put(String key, Object value) {
        try {
            json.put(key, value == null ? null : JsonValues.unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
        return this;
    }

    public JsonObject2 put(String key, boolean value) {
        return put(key, (Object) value);
    }

    public JsonObject2 put(String key, int value) {
        return put(key, (Object) value);
    }

    public JsonObject2 put(String key, long value) {
        return put(key, (Object) value);
    }

    /** NaN and infinities throw JsonException. */
    public JsonObject2 put(String key, double value) {
        return put(key, (Object) value);
    }

    public JsonObject2 putInt(String key, int value) {
        return put(key, value);
    }

    public JsonObject2 putLong(String key, long value) {
        return put(key, value);
    }

    public JsonObject2 putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public JsonObject2 putString(String key, String value) {
        return put(key, (Object) value);
    }

    public JsonObject2 putObject(String key, JsonObject2 value) {
        return put(key, (Object) value);
    }

    public JsonObject2 putArray(String key, JsonArray value) {
        return put(key, (Object) value);
    }

    /** Does nothing when key or value is null. */
    public JsonObject2 putOpt(String key, Object value) {
        if (key == null || value == null) return this;
        return put(key, value);
    }

    /** A null value is written as JSON null, so the key is still present. */
    public JsonObject2 putNullableString(String key, String value) {
        return put(key, value == null ? JSONObject.NULL : value);
    }

    /** Any value; a null one is written as JSON null, so the key is still present. */
    public JsonObject2 putNullable(String key, Object value) {
        return put(key, value == null ? JSONObject.NULL : value);
    }

    /** The org.json object this wraps. */
    public JSONObject toJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public String toString(int indentSpaces) {
        try {
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }
}
