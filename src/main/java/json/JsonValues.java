package json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts values between the wrapper types and the org.json types they hold.
 */
final class JsonValues {

    private JsonValues() {
    }

    /** Wrapper values are stored as their org.json form; null is stored as JSONObject.NULL. */
    static Object unwrap(Object value) {
        if (value == null) return JSONObject.NULL; // array slots hold JSON null
        if (value instanceof JsonObject2) return ((JsonObject2) value).json;
        if (value instanceof JsonArray) return ((JsonArray) value).json;
        return value;
    }

    /** Nested org.json objects and arrays are handed out as wrappers over the same storage. */
    static Object wrap(Object value) {
        if (value instanceof JSONObject) return new JsonObject2((JSONObject) value);
        if (value instanceof JSONArray) return new JsonArray((JSONArray) value);
        return value;
    }
}
