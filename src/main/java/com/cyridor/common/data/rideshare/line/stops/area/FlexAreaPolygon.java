/*
 * Area given by a list of boundary GeoPoints; the list starts null.
 */
package com.cyridor.common.data.rideshare.line.stops.area;

import app.dispatch3.GeoPoint;

import java.util.ArrayList;

public class FlexAreaPolygon extends FlexArea
{
	public ArrayList<GeoPoint>	boundary;
}
