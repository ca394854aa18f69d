/*
 * A fleet vehicle record with identity, type, owner, flags, auto-assign setting and tags. It is
 * mapped to and from JSON with the same keys in both directions. Tags are stored as JSON text and
 * parsed again on output.
 */
package app.dispatch3;

import json.JsonObject2;

public class Vehicle {

	public int companyId = 0;
	public int vehicleId = 0;
	public int number = 0;
	public int vehicleType = 0;
	public int ownerId = 0;

	public String tags = "{}";
	public String callsign = "";
	
	/**
	 * Defaults to 1 both here and when "a" is missing on read.
	 */
	public int autoAssign = 1;
	
	public int flags = 0;
	public int version;
	public String resourceId;
	public long timestamp;
	
	public void readJson(JsonObject2 jo) {
		
		this.companyId = jo.getInt("company_id");
		this.vehicleId = jo.getInt("vehicle_id");
		// "num" falls back to the vehicle id, so vehicle_id 17 with no "num" gets number 17.
		this.number = jo.optInt("num", this.vehicleId);
		this.vehicleType = jo.optInt("vtype");
		this.callsign = jo.getString("callsign");
		this.ownerId = jo.optInt("owner_id"); 
		// Read with getObject and kept as text, so toJson must parse it back into an object.
		this.tags = jo.getObject("tags").toString();
		this.flags = jo.optInt("f", 0);
		this.autoAssign = jo.optInt("a", 1);
		this.version = jo.optInt("version");
		this.resourceId = jo.optString("res_id");
		this.timestamp = jo.optLong("ts");
	}
	
	public int getNumber() {
		return number;
	}
	
	public JsonObject2 toJson() {
		
		JsonObject2 jo = new JsonObject2();
		
		jo.put("company_id", companyId);
		jo.put("vehicle_id", this.vehicleId);
		jo.put("num", getNumber());
		jo.put("vtype", this.vehicleType);
		jo.put("callsign", this.callsign);
		jo.put("owner_id", this.ownerId);
		jo.put("tags", new JsonObject2(this.tags));
		jo.put("f", this.flags);
		jo.put("a", this.autoAssign);
		jo.put("version", this.version);
		jo.put("res_id", this.resourceId);
		jo.put("ts", this.timestamp);
		
		return jo;
	}
}
