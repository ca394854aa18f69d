package app.alarm;

import json.JsonException;
import json.JsonObject2;

/**
 * One numbered message of the server's message queue (GET_MESSAGE): "seq" orders them, "type" 1
 * carries a message in "data", type 3 asks the app to refresh what "request" names.
 */
public class AlarmEnvelope {

    public final int sequence;
    public final int type;
    public final String request;
    public final JsonObject2 data;

    public AlarmEnvelope(JsonObject2 jo) throws JsonException {
        sequence = jo.getInt("seq");
        type = jo.getInt("type");
        request = jo.optString("request", "");
        data = jo.optObject("data");
    }
}
