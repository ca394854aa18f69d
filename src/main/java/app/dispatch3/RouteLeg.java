/*
 * Route segment with end points, labels, estimated duration, distance, optional route points and
 * an extension object, mapped to and from JSON. Route points are held as micro-degree ints and
 * turned back into degrees on output.
 */
package app.dispatch3;

import java.util.ArrayList;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

public class RouteLeg
{
	public GeoPoint	from	= new GeoPoint();
	public String	fromText;
	public GeoPoint	to	= new GeoPoint();
	public String	toText;
	public int		duration;
	public float	distance;
	public JsonObject2	ext		= null;

	public ArrayList<Integer>	routePoints	= null;

	public RouteLeg()
	{
		duration = 0;
		distance = 0.0f;
	}

	public void fromJson(JsonObject2 json)
	{
		from.fromJson(json.getObject("from"));
		fromText = json.optString("from_text");

		// A missing to replaces the GeoPoint object instead of resetting it, so references to the
		// old object keep its values.
		JsonObject2 o = json.optObject("to");
		if (o != null)
		{
			to.fromJson(o);
			toText = json.optString("to_text");
		}
		else
		{
			to = new GeoPoint();
			toText = "";
		}

		duration = json.optInt("edur");
		distance = (float) json.optDouble("dist", 0.0);

		JsonArray jroute = json.optArray("route_points");

		if (jroute != null)
		{
			// The existing list is reused; when route_points is absent, the previous list stays as
			// it was.
			if (routePoints != null)
				routePoints.clear();
			else
				routePoints = new ArrayList<Integer>();

			for (int i = 0; i < jroute.length(); ++i)
			{
				// The cast truncates instead of rounding, e.g. 12.3456789 gives 12345678.
				routePoints.add((int) (jroute.getDouble(i) * MicroPoint.SCALE));
			}
		}

		ext = json.optObject("ext");
	}

	public RouteLeg(JsonObject2 json)
	{
		fromJson(json);
	}

	public JsonObject2 toJson() throws JsonException
	{
		JsonObject2 json = new JsonObject2();
		json.put("from", from.toJson());
		json.put("from_text", fromText);
		json.put("to", to.toJson());
		json.put("to_text", toText);
		json.put("edur", duration);
		json.put("dist", distance);
		if (routePoints != null)
		{
			JsonArray jroute = new JsonArray();
			for (Integer v : routePoints)
			{
				// Integer divided by double gives degrees, e.g. 12345678 gives 12.345678.
				jroute.put(v / MicroPoint.SCALE);
			}
			json.put("route_points", jroute);
		}
		if (ext != null)
			json.put("ext", ext);
		return json;
	}
}
