package app.alarm;

import json.JsonException;
import json.JsonObject2;

/**
 * The message a type 1 envelope carries; its "type" says which: 1 a job offer, 2 a chat message,
 * 3 an alarm of another driver.
 */
public abstract class AlarmMessage {

    public final int type;

    protected AlarmMessage(int type) {
        this.type = type;
    }

    /**
     * null for an envelope without data, an unknown type or data that cannot be read.
     */
    public static AlarmMessage fromEnvelope(AlarmEnvelope envelope) {
        JsonObject2 data = envelope.data;
        if (data == null) {
            return null;
        }
        try {
            switch (data.optInt("type", 0)) {
                case 1:
                    return new AlarmConfigMessage(data.getObject("offer"));
                case 2:
                    return new AlarmInboxMessage(data.getObject("message"));
                case 3:
                    return new AlarmEvent(data.getObject("alarm"));
                default:
                    return null;
            }
        } catch (JsonException e) {
            e.printStackTrace();
            return null;
        }
    }
}
