/*
 * Each org.json call that can throw the checked JSONException has it rethrown as JsonException
 * with the same message and cause; no method declares it, so JsonException is unchecked and
 * callers need no try blocks. Generic reads pass through JsonValues.wrap and generic writes
 * through JsonValues.unwrap, while the typed readers and writers call org.json directly.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collection;

/**
 * The app's JSON array: wraps android's org.json.JSONArray. get* readers throw JsonException for a
 * missing index or a value of the wrong type; opt* readers return a fallback. put appends and
 * returns this.
 */
public class JsonArray {

    /**
     * Package-private and the same array that toJSONArray returns, so a change made through either
     * is seen by both.
     */
    final JSONArray json;

    public JsonArray() {
        this(new JSONArray());
    }

    public JsonArray(JSONArray json) {
        // No copy is made: later changes to the passed array show through this wrapper.
        this.json = json;
    }

    /** Parses text; text that is not a JSON array throws JsonException. */
    public JsonArray(String text) {
        // Null is refused here, before the org.json parser sees it.
        if (text == null) throw new JsonException("null text");
        try {
            this.json = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public JsonArray(Collection<?> values) {
        // Starts empty and appends through put(Object), so wrapper objects and arrays are stored
        // in their org.json form; a null collection throws NullPointerException from the loop.
        this();
        for (Object v : values) {
            put(v);
        }
    }

    public int length() {
        return json.length();
    }

    public int size() {
        return json.length();
    }

    public boolean isEmpty() {
        return json.length() == 0;
    }

    public Object get(int index) {
        try {
            return JsonValues.wrap(json.get(index));
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public int getInt(int index) {
        try {
            // org.json coerces numbers and numeric strings, so 3.7 or "3" both give 3.
            return json.getInt(index);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public long getLong(int index) {
        try {
            return json.getLong(index);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public double getDouble(int index) {
        try {
            return json.getDouble(index);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public String getString(int index) {
        try {
            // Non-string values come back as their text, so 5 gives "5".
            return json.getString(index);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public JsonObject2 getObject(int index) {
        try {
            return new JsonObject2(json.getJSONObject(index));
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public JsonObject2 getJsonObject(int index) {
        return getObject(index);
    }

    public JsonArray getArray(int index) {
        try {
            return new JsonArray(json.getJSONArray(index));
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }

    public Object opt(int index) {
        // An index past the end gives null from org.json, which still goes through
        // JsonValues.wrap.
        return JsonValues.wrap(json.opt(index));
    }

    public int optInt(int index) {
        // 0 when the index is missing or the value is not numeric.
        return json.optInt(index);
    }

    public String optString(int index) {
        return json.optString(index);
    }

    public String optString(int index, String fallback) {
        return json.optString(index, fallback);
    }

    public JsonObject2 optObject(int index) {
        // A missing index or a value that is not an object gives null instead of throwing.
        org.json.JSONObject o = json.optJSONObject(index);
        return o != null ? new JsonObject2(o) : null;
    }

    /** Appends; objects and arrays of the wrapper are stored as their org.json form. */
    public JsonArray put(Object value) {
        json.put(JsonValues.unwrap(value));
        return this;
    }

    public JsonArray put(int value) {
        json.put(value);
        return this;
    }

    public JsonArray put(long value) {
        json.put(value);
        return this;
    }

    public JsonArray put(boolean value) {
        json.put(value);
        return this;
    }

    /** NaN and infinities throw JsonException. */
    public JsonArray put(double value) {
        try {
            json.put(value);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
        return this;
    }

    /** Sets the value at index, padding with nulls when index is past the end. */
    public JsonArray put(int index, Object value) {
        try {
            // On a one-element array, put(3, v) leaves length 4 with null at indices 1 and 2; a
            // non-finite number throws.
            json.put(index, JsonValues.unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
        return this;
    }

    public JsonArray add(Object value) {
        return put(value);
    }

    public JsonArray putInt(int value) {
        // Resolves to put(int), not put(Object), so the int is stored without passing through
        // unwrap.
        return put(value);
    }

    public void clear() {
        // Empties the wrapped array in place rather than replacing it, so holders of the org.json
        // array see it cleared; taking the last element each time means nothing shifts.
        while (json.length() > 0) {
            json.remove(json.length() - 1);
        }
    }

    /** The org.json array this wraps. */
    public JSONArray toJSONArray() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public String toString(int indentSpaces) {
        try {
            // With 2, each element goes on its own line, indented by two spaces.
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }
}
