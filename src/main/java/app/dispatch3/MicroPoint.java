/*
 * Integer micro-degree point that converts to and from GeoPoint degrees and a two-element JSON
 * array; (0, 0) counts as unset.
 */
package app.dispatch3;

import json.JsonArray;
import json.JsonException;

// Coordinates stored as integer micro-degrees.
public class MicroPoint
{
	public static double	SCALE		= 1000000.0;
	public static double	INV_SCALE	= 1.0 / SCALE;

	public int				lat;
	public int				lon;

	public static double toDegrees(int value)
	{
		return value / SCALE;
	}

	public static int toMicro(double value)
	{
		// Adding 0.5 before the cast rounds positive values to the nearest integer, e.g. 1.0000006
		// degrees gives 1000000.6 + 0.5, truncated to 1000001; for negative values the cast
		// truncates toward zero.
		return (int) ((value * SCALE) + 0.5);
	}

	public MicroPoint()
	{
		lat = 0;
		lon = 0;
	}

	/**
	 * Arguments are longitude first, as in the JSON array.
	 */
	public MicroPoint(int lon, int lat)
	{
		this.lat = lat;
		this.lon = lon;
	}

	public MicroPoint(double lon, double lat)
	{
		setDegrees(lon, lat);
	}

	public MicroPoint(GeoPoint gp)
	{
		setDegrees(gp.lon, gp.lat);
	}

	public void setDegrees(double lon, double lat)
	{
		this.lon = (int) (SCALE * lon + 0.5);
		this.lat = (int) (SCALE * lat + 0.5);
	}

	public GeoPoint toGeoPoint()
	{
		return new GeoPoint(lon / SCALE, lat / SCALE);
	}

	public MicroPoint(JsonArray j)
	{
		fromJson(j);
	}

	public boolean isSet()
	{
		return (lat != 0) || (lon != 0);
	}

	public void fromJson(JsonArray j)
	{
		// The array order is [lon, lat].
		lon = j.getInt(0);
		lat = j.getInt(1);
	}

	public JsonArray toJson() throws JsonException
	{
		JsonArray j = new JsonArray();
		j.put(0, lon);
		j.put(1, lat);
		return j;
	}
}
