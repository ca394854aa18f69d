/*
 * Longitude/latitude pair in degrees, read from and written to JSON under lat and lon keys; the
 * point (0, 0) also serves as the unset value.
 */
package app.dispatch3;

import com.fasterxml.jackson.annotation.JsonIgnore;

import json.JsonException;
import json.JsonObject2;

import java.util.Locale;

import org.slf4j.LoggerFactory;

public class GeoPoint
{
	public double	lon, lat;

	public GeoPoint(double lon, double lat)
	{
		this.lon = lon;
		this.lat = lat;
	}

	public void fromJson(JsonObject2 o)
	{
		try
		{
			if (o != null)
			{
				lat = o.getDouble("lat");
				lon = o.getDouble("lon");
				return;
			}
		}
		catch (JsonException e)
		{}
		// Null input or a failed read resets both fields, so a lat read before a failing lon read
		// is not left half set.
		this.lat = 0.0;
		this.lon = 0.0;
	}

	@JsonIgnore
	public boolean hasCoordinates()
	{
		// A point exactly at 0,0 counts as having no coordinates.
		return (lon != 0.0) || (lat != 0.0);
	}

	@JsonIgnore
	public boolean isValid()
	{
		return hasCoordinates();
	}

	public GeoPoint()
	{
		lon = 0;
		lat = 0;
	}

	public GeoPoint(JsonObject2 o)
	{
		fromJson(o);
	}

	public JsonObject2 toJson()
	{
		JsonObject2 o = new JsonObject2();
		try
		{
			o.put("lat", lat);
			o.put("lon", lon);
		}
		catch (JsonException e)
		{
			LoggerFactory.getLogger(GeoPoint.class).error("JSONException: " + e.toString());
		}
		return o;
	}

	@Override
	public String toString()
	{
		// A null Locale applies no localization, so the decimal separator is a dot; longitude is
		// printed first.
		return String.format((Locale) null, "(%.5f , %.5f)", lon, lat);
	}

}
