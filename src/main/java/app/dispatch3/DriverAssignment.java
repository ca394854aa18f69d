/*
 * Carries one driver's assignment: user, vehicle, status, location, address and credits. It
 * converts to and from JSON using the same short keys in both directions.
 */
package app.dispatch3;

import json.JsonException;
import json.JsonObject2;

public class DriverAssignment {

	public long assignmentId;
	public int userId;
	public int status;
	public int vehicleId;
	public String userName;
	public MicroPoint location;
	public String address;
	public long timestamp;
	public int credits;
	
	/**
	 * This field constructor leaves vehicleId, status and credits at zero.
	 */
	public DriverAssignment(long assignmentId, int userId, String userName, MicroPoint location,
			String address, long timestamp) {
		super();
		this.assignmentId = assignmentId;
		this.userId = userId;
		this.userName = userName;
		this.location = location;
		this.address = address;
		this.timestamp = timestamp;
	}
	/**
	 * Keys "id", "cr" and "ts" are read with opt getters. The rest use get getters, and location
	 * is rebuilt as a new MicroPoint from "loc".
	 */
	public void readJson(JsonObject2 jo) {
		
		this.assignmentId = jo.optLong("id");
		this.userId = jo.getInt("uid");
		this.vehicleId = jo.getInt("vid");
		this.status = jo.getInt("s");
		this.userName = jo.getString("uname");
		this.location = new MicroPoint(jo.getArray("loc"));
		this.address = jo.getString("addr");
		this.credits = jo.optInt("cr"); 
		this.timestamp = jo.optLong("ts");
	}
	
	public JsonObject2 toJson() throws JsonException {

		JsonObject2 jo = new JsonObject2();
		
		jo.put("id", this.assignmentId);
		jo.put("uid", this.userId);
		jo.put("vid", this.vehicleId);
		jo.put("s", this.status);
		jo.put("uname", this.userName);
		// location must be set before toJson is called, because it is dereferenced here.
		jo.put("loc", this.location.toJson());
		jo.put("addr", this.address);		
		jo.put("cr", this.credits);
		jo.put("ts", this.timestamp);

		return jo;
	}
	
	public DriverAssignment(JsonObject2 jo) {
		
		super();
		readJson(jo);
	}
}
