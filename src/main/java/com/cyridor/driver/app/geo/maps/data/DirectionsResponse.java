/*
 * Holds a directions reply as public fields: a status and a list of routes. Each route has a list
 * of legs and an overview polyline, and each leg has a list of steps. Legs and steps carry
 * duration and distance as a text plus a numeric Value, and polylines keep a points string.
 */
package com.cyridor.driver.app.geo.maps.data;

import com.cyridor.geo.data.MapsProxyLatLng;

import java.util.List;

public class DirectionsResponse {
	
	public static class OverviewPolyline {
		public String points;
	}
	
	public static class Polyline {
		public String points;
	}
	
	public static class Value {
		public String text;
		public Double value;
	}
	public static class DirectionsLegStep {
		public Polyline polyline;
		
		public Value duration;
		public Value distance;
		
	}
	
	public static class DirectionsRouteLeg {
		public List<DirectionsLegStep> steps;
		
		public MapsProxyLatLng start_location;
		public MapsProxyLatLng end_location;
		
		public Value duration;
		public Value distance;
	}
	public static class DirectionsRouteEntry {
		public List<DirectionsRouteLeg> legs;
		public OverviewPolyline overview_polyline;
	}
	
	public String status;
	public List<DirectionsRouteEntry> routes;
}
