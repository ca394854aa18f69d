package json;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Reads JSON values one at a time from text, over android's org.json.JSONTokener.
 */
public class JsonTokener {

    private final JSONTokener tokener;

    public JsonTokener(String text) {
        this.tokener = new JSONTokener(text);
    }

    /**
     * The next value: a JsonObject2, JsonArray, String, Number, Boolean or JSONObject.NULL. Text that
     * does not parse throws JsonException.
     */
    public Object nextValue() {
        try {
            return JsonValues.wrap(tokener.nextValue());
        } catch (JSONException e) {
            throw new JsonException(e.getMessage(), e);
        }
    }
}
