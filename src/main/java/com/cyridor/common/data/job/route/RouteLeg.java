/*
 * Route leg record: a destination point and its text, distance and duration under the short JSON
 * names dist and edur, and a list of integer points.
 */
package com.cyridor.common.data.job.route;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.dispatch3.GeoPoint;

public class RouteLeg {
    public GeoPoint to = new GeoPoint();
    public String to_text = "";
    @JsonProperty("dist")
    public int distance;
    @JsonProperty("edur")
    public int duration;
    public ArrayList<Integer> pts = new ArrayList<>();
}
