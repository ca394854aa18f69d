/*
 * Route node record with an id and seq, client index lists serialized as ci and co, a location,
 * event times and a string info map; every collection and nested object starts non-null.
 */
package com.cyridor.common.data.job.route;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.order.route.NodeEventTimes;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteNode {
    public String id;
    public int seq;
    @JsonProperty("ci")
    public ArrayList<Integer> client_in=new ArrayList<>();
    @JsonProperty("co")
    public ArrayList<Integer> client_out=new ArrayList<>();
    @JsonProperty("loc")
    public Location location=new Location();
    public NodeEventTimes times=new NodeEventTimes();

    public HashMap<String,String> info=new HashMap<>();
}
