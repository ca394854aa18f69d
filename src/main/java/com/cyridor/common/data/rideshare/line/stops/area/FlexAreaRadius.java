/*
 * Area given by coords, which start as a new GeoPoint, and a radius defaulting to 10000.
 */
package com.cyridor.common.data.rideshare.line.stops.area;

import app.dispatch3.GeoPoint;

public class FlexAreaRadius extends FlexArea
{
	public GeoPoint	coords;
	public int		radius	= 10000;

	public FlexAreaRadius()
	{
		this.coords = new GeoPoint();
	}
}
