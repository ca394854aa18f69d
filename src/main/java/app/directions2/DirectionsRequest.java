/*
 * Requests directions between two points and decodes the reply into a RouteLeg. requestDirections
 * formats the coordinates as query parameters and hands them to the inherited get under the "json"
 * path. parseRoute reads only the first route and its first leg. It copies the leg's distance and
 * duration, then decodes the route's overview polyline into routePoints as alternating latitude
 * and longitude integers in microdegrees.
 */
package app.directions2;

import android.util.Log;

import json.JsonException;
import json.JsonObject2;

import app.callback.ErrorListener;
import app.callback.ResultCallback;

import app.dispatch3.GeoPoint;
import app.dispatch3.RouteLeg;

public class DirectionsRequest extends BaseDirectionsRequest {

	public DirectionsRequest(String url, ErrorListener listener) {
		super(url + "/maps/api/directions/", listener);
	}
	
	public void requestDirections(GeoPoint start, GeoPoint end, ResultCallback result, Object tag) {
		
		// A null Locale applies no localization, so %f always uses a '.' decimal separator with
		// six fractional digits, as a URL query needs.
		String params = String.format((java.util.Locale) null, "origin=%f,%f&destination=%f,%f&units=metric", start.lat, start.lon, end.lat, end.lon);
		
		get("json", params, result, tag);
	}
	
	public void parseRoute(JsonObject2 jRoutes, RouteLeg routeLeg) throws JsonException {
		
		JsonObject2 jRoute = jRoutes.getArray("routes").getObject(0);
		
		JsonObject2 jLeg = jRoute.getArray("legs").getObject(0);
		
		routeLeg.distance = jLeg.getObject("distance").getInt("value");
		Log.i(getClass().getName(), "Parsed distance is " + routeLeg.distance);
		
		routeLeg.duration = jLeg.getObject("duration").getInt("value");
		Log.i(getClass().getName(), "Parsed duration is " + routeLeg.duration);
		
		// Reuses the caller's list when present and clears it, so repeated parses replace the
		// points instead of appending.
		if (routeLeg.routePoints == null) {
			routeLeg.routePoints = new java.util.ArrayList<>();
		}
		routeLeg.routePoints.clear();
		
		String encodedPolyline = jRoute.getObject("overview_polyline").getString("points");
		
		int len = encodedPolyline.length();
		int index = 0;
		int lat = 0;
		int lng = 0;
		
		double double_accuracy = 1E5;
		
		// Each point is two variable-length values, a latitude delta followed by a longitude
		// delta, both relative to the previous point.
		while (index < len) {
			
		    int b;
		    int shift = 0;
		    int result = 0;
		    do {
		        // Each character minus 63 yields 5 payload bits; a value of 0x20 or above means
		        // another chunk follows, with low-order chunks first.
		        b = encodedPolyline.charAt(index++) - 63;
		        result |= (b & 0x1f) << shift;
		        shift += 5;
		    } while (b >= 0x20);
		    // The low bit marks a negative delta: a result of 3 decodes to ~(1) = -2, and a result
		    // of 4 decodes to 2.
		    int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
		    lat += dlat;

		    shift = 0;
		    result = 0;
		    do {
		        b = encodedPolyline.charAt(index++) - 63;
		        result |= (b & 0x1f) << shift;
		        shift += 5;
		    } while (b >= 0x20);
		    int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
		    lng += dlng;
		    
		    // Coordinates accumulate in 1e-5 degree units; 3850000 / 1e5 * 1e6 gives 38500000
		    // microdegrees (38.5°).
		    routeLeg.routePoints.add(Integer.valueOf((int)(lat/double_accuracy*1E6)));
		    routeLeg.routePoints.add(Integer.valueOf((int)(lng/double_accuracy*1E6)));
		}

	}

}
