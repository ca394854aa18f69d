package app.alarm;

import app.joboffer.JobOffer;
import json.JsonObject2;

/**
 * A job offer sent through the message queue.
 */
public class AlarmConfigMessage extends AlarmMessage {

    private final JobOffer offer;

    public AlarmConfigMessage(JsonObject2 offer) {
        super(1);
        this.offer = new JobOffer(offer);
    }

    public JobOffer getPayload() {
        return offer;
    }
}
