/*
 * Vehicle record mapped to and from JSON, with an optional nested DriverInfo. The flag constants
 * take their codes from VehicleFlag, and availabilityFlags combines the hireable and hailable
 * codes into one mask.
 */
package app.dispatch3;

import com.cyridor.common.data.vehicle.VehicleFlag;

import json.JsonObject2;

// VEHICLE INFO
public class VehicleInfo
{
	private static long		maxInt				= Integer.MAX_VALUE;

	public static final int	hireableFlag		= VehicleFlag.HIREABLE.getCode();
	public static final int	hailableFlag		= VehicleFlag.HAILABLE.getCode();
	public static final int	linebusFlag			= VehicleFlag.LINEBUS.getCode();
	public static final int	invisibleFlag		= VehicleFlag.INVISIBLE.getCode();
	public static final int	flexbusFlag			= VehicleFlag.FLEXBUS.getCode();
	public static final int	suspendedFlag		= VehicleFlag.SUSPENDED.getCode();

	public static final int	availabilityFlags	= hireableFlag | hailableFlag;


	public int				userId				= 0;
	public int				companyId			= 0;
	public int				vehicleId			= 0;
	public int				number;
	public JsonObject2				tags				= new JsonObject2();
	public int				vehicleType;
	public String			callsign			= "";
	public int				flags;
	public DriverInfo		driver;
	public String			resourceId;

	public VehicleInfo()
	{}

	public void fromJson(JsonObject2 json)
	{
		userId = json.optInt("uid", 0);
		// cid, vid, callsign and tags use get reads; the other keys use opt reads with defaults.
		companyId = json.getInt("cid");
		vehicleId = json.getInt("vid");
		// Must come after the vid read: a missing num falls back to vehicleId.
		number = json.optInt("num", vehicleId);
		vehicleType = json.optInt("vtype");
		callsign = json.getString("callsign");
		// tags is required here and replaces the empty default object.
		tags = json.getObject("tags");
		flags = json.optInt("f");
		resourceId = json.optString("res_id");
		
		// Cleared first, so a driver from an earlier parse does not survive when the new JSON has
		// none.
		driver = null;
		JsonObject2 jDriver = json.optObject("driver");
		
		if(jDriver != null)
		{
			driver = new DriverInfo(jDriver);
		}
	}

	public JsonObject2 toJson()
	{
		JsonObject2 json = new JsonObject2();
		json.put("uid", userId);
		json.put("cid", companyId);
		json.put("vid", vehicleId);
		json.put("num", number);
		json.put("vtype", vehicleType);
		json.put("callsign", callsign);
		json.put("tags", tags);
		json.put("f", flags);
		json.put("res_id", resourceId);
		
		// driver is written only when present, matching the optional read in fromJson.
		if (driver != null)
		{
			json.put("driver", driver.toJson());
		}

		return json;
	}

	public VehicleInfo(JsonObject2 json)
	{
		fromJson(json);
	}
}
