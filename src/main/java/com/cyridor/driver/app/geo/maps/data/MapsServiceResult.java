/*
 * One result entry: a place id, full and short addresses, a location, a route leg, and a Meta
 * block holding a layer name and a confidence value.
 */
package com.cyridor.driver.app.geo.maps.data;

import com.cyridor.geo.data.MapsProxyLatLng;

import app.dispatch3.RouteLeg;

public class MapsServiceResult {
	public static class Meta {
		public String layer;
		public double confidence;
	}
	public Meta meta;
	public String place_id;
	public String formatted_address;
	public String short_formatted_address;
	public MapsProxyLatLng location;
	public RouteLeg route;
}
