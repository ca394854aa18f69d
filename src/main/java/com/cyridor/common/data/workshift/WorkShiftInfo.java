/*
 * Adds an int start/end window and a free-form JSON "extra" field to the base shift data. Jackson
 * writes extra verbatim as raw JSON and reads it back by taking any JSON node and storing its
 * text.
 */
package com.cyridor.common.data.workshift;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.JsonNode;

public class WorkShiftInfo extends BaseWorkShiftInfo {

    public static class TimeWindow
    {
        public int start=0;
        public int end=0;
    }

    public TimeWindow time=new TimeWindow();
    public String extra="{}";

    @JsonProperty("extra")
    @JsonRawValue
    public String getExtra() {
        return extra;
    }
    @JsonProperty("extra")
    public void setExtra(JsonNode node) {
        // A null argument stores null, so extra can lose its "{}" default.
        String s=(node!=null)?node.toString():null;
        extra=s;
    }
}
