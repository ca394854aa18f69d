/*
 * Reads a route from JSON: its header fields, then its stops from the "stops" array inside "data".
 * Each stop entry is an array of stop id, start and end.
 */
package fensavex;

import java.util.ArrayList;

import json.JsonArray;
import json.JsonObject2;

public class RouteInfo {
	public int id;
	public int type;
	public int cid;
	public int num;
	public String name;
	public ArrayList<RouteStop> stops;

	public RouteInfo(JsonObject2 j) {
		// Created before readJson, because loadStops clears and fills this list.
		stops = new ArrayList<RouteStop>();
		readJson(j);
	}

	public void readJson(JsonObject2 j) {
		id = j.optInt("id");
		type = j.getInt("type");
		cid = j.optInt("cid");
		name = j.optString("name");
		num = j.getInt("num");
		JsonObject2 data = j.getObject("data");
		loadStops(data);
	}

	public void loadStops(JsonObject2 j) {
		stops.clear();
		JsonArray sja = j.getArray("stops");
		for (int i = 0;i < sja.length();i++) {
			JsonArray sjap = sja.getArray(i);
			RouteStop stop = new RouteStop();
			// Records the stop's position in the route's order.
			stop.index = i;
			stop.stopId = sjap.getInt(0);
			// Scales by 1000, so an entry of 90 gives 90000. The int product overflows above
			// 2147483.
			stop.start = sjap.getInt(1) * 1000;
			stop.end = sjap.getInt(2) * 1000;
			stops.add(stop);
		}
	}


	public static class RouteStop {
		public int stopId;
		public int index;
		public int start;
		public int end;
	}
}
