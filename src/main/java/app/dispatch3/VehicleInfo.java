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

	/**
	 * Set if a vehicle is hireable or hailable. Test it with a bitwise AND, not equality.
	 */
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
		userId = json.t("uid", 0);
		companyId = json.d("cid");
		vehicleId = json.d("vid");
		// num defaults to vehicleId, so vid must be read first.
		number = json.t("num", vehicleId);
		vehicleType = json.s("vtype");
		callsign = json.h("callsign");
		tags = json.f("tags");
		flags = json.s("f");
		resourceId = json.y("res_id");
		
		// Reset first so a driver from an earlier fromJson call does not remain when "driver" is
		// absent.
		driver = null;
		JsonObject2 jDriver = json.v("driver");
		
		if(jDriver != null)
		{
			driver = new DriverInfo(jDriver);
		}
	}

	public JsonObject2 toJson()
	{
		JsonObject2 json = new JsonObject2();
		json.B("uid", userId);
		json.B("cid", companyId);
		json.B("vid", vehicleId);
		json.B("num", number);
		json.B("vtype", vehicleType);
		json.D("callsign", callsign);
		json.D("tags", tags);
		json.B("f", flags);
		json.D("res_id", resourceId);
		
		// The driver key is left out when null, so reading the output back gives a null driver.
		if (driver != null)
		{
			json.D("driver", driver.toJson());
		}

		return json;
	}

	public VehicleInfo(JsonObject2 json)
	{
		fromJson(json);
	}
}
