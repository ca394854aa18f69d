package app.alarm;

import app.dispatch3.DriverAssignment;
import json.JsonObject2;

/**
 * A driver's alarm raised or changed, as the alarm controller keeps it.
 */
public class AlarmEvent extends AlarmMessage {

    public final DriverAssignment assignment;

    public AlarmEvent(JsonObject2 json) {
        super(3);
        this.assignment = new DriverAssignment(json);
    }
}
