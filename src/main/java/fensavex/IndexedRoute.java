/*
 * RouteInfo with a stop-id lookup that is built after the stops are loaded.
 */
package fensavex;

import java.util.HashMap;

import json.JsonObject2;

public class IndexedRoute extends RouteInfo {
	HashMap<Integer, RouteStop> routeStopsById;

	public IndexedRoute(JsonObject2 j) {
		super(j);
		routeStopsById = new HashMap<Integer, RouteStop>();
		// Runs after super(j) has loaded the stops. The map is null while the superclass
		// constructor runs.
		rebuildIndex();
	}

	public RouteInfo.RouteStop getStop(int stopId) {
		return routeStopsById.get(stopId);
	}

	/**
	 * Must be called again after the stops change. With duplicate stop ids, the later stop wins.
	 */
	public void rebuildIndex() {
		routeStopsById.clear();
		for (RouteInfo.RouteStop stop : stops) {
			routeStopsById.put(stop.stopId, stop);
		}
	}
}
