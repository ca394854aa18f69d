/*
 * Driver options: hail and offer radii in meters, defaulting to 5000 and 0, plus a list of integer
 * tags.
 */
package com.cyridor.common.data.config;

import java.util.ArrayList;
import java.util.List;

public class DriverOptions {
	
	public static final int DEFAULT_HAIL_RADIUS = 5000;
	public static final int DEFAULT_OFFER_RADIUS = 0;
	
	public int hailradius
			= DEFAULT_HAIL_RADIUS;				// meters
	public int offer_radius
			= DEFAULT_OFFER_RADIUS;				// meters
	public List<Integer> tags
			= new ArrayList<>();
	
}
