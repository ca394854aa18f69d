/*
 * Wraps a list of result entries; the list starts empty rather than null.
 */
package com.cyridor.driver.app.geo.maps.data;

import java.util.ArrayList;
import java.util.List;

public class MapsServiceResponse {
	public List<MapsServiceResult> results = new ArrayList<MapsServiceResult>();
}
