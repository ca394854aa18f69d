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
		from.fromJson(json.f("from"));
		fromText = json.y("from_text");

		// When "to" is absent the destination becomes (0,0), which hasCoordinates reports as
		// unset, and toText becomes "".
		JsonObject2 o = json.v("to");
		if (o != null)
		{
			to.fromJson(o);
			toText = json.y("to_text");
		}
		else
		{
			to = new GeoPoint();
			toText = "";
		}

		duration = json.s("edur");
		distance = (float) json.r("dist", 0.0);

		// A missing route_points keeps the previous list, or null. A present one refills the list
		// in place.
		JsonArray jroute = json.u("route_points");

		if (jroute != null)
		{
			if (routePoints != null)
				routePoints.clear();
			else
				routePoints = new ArrayList<Integer>();

			for (int i = 0; i < jroute.i(); ++i)
			{
				// Scales to micro-degrees by truncation without the +0.5 of toMicro: 1.2345678
				// gives 1234567.
				routePoints.add((int) (jroute.b(i) * MicroPoint.SCALE));
			}
		}

		ext = json.v("ext");
	}

	public RouteLeg(JsonObject2 json)
	{
		fromJson(json);
	}

	public JsonObject2 toJson() throws JsonException
	{
		JsonObject2 json = new JsonObject2();
		json.D("from", from.toJson());
		json.D("from_text", fromText);
		json.D("to", to.toJson());
		json.D("to_text", toText);
		json.B("edur", duration);
		json.A("dist", distance);
		if (routePoints != null)
		{
			JsonArray jroute = new JsonArray();
			for (Integer v : routePoints)
			{
				jroute.p(v / MicroPoint.SCALE);
			}
			json.D("route_points", jroute);
		}
		// ext is left out when null, so reading the output back gives a null ext.
		if (ext != null)
			json.D("ext", ext);
		return json;
	}
}
