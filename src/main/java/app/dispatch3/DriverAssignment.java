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
	 * status, vehicleId and credits stay 0 with this constructor.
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
	public void readJson(JsonObject2 jo) {
		
		this.assignmentId = jo.w("id");
		this.userId = jo.d("uid");
		this.vehicleId = jo.d("vid");
		this.status = jo.d("s");
		this.userName = jo.h("uname");
		this.location = new MicroPoint(jo.e("loc"));
		this.address = jo.h("addr");
		this.credits = jo.s("cr"); 
		this.timestamp = jo.w("ts");
	}
	
	/**
	 * location must be non-null here. Times are written as held, with no unit scaling.
	 */
	public JsonObject2 toJson() throws JsonException {

		JsonObject2 jo = new JsonObject2();
		
		jo.C("id", this.assignmentId);
		jo.B("uid", this.userId);
		jo.B("vid", this.vehicleId);
		jo.B("s", this.status);
		jo.D("uname", this.userName);
		jo.D("loc", this.location.toJson());
		jo.D("addr", this.address);		
		jo.B("cr", this.credits);
		jo.C("ts", this.timestamp);

		return jo;
	}
	
	public DriverAssignment(JsonObject2 jo) {
		
		super();
		readJson(jo);
	}
}
