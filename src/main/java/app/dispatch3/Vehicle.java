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
	
	public int autoAssign = 1;
	
	public int flags = 0;
	public int version;
	public String resourceId;
	public long timestamp;
	
	public void readJson(JsonObject2 jo) {
		
		this.companyId = jo.d("company_id");
		this.vehicleId = jo.d("vehicle_id");
		// Must come after vehicleId is set, because vehicleId is the fallback for num.
		this.number = jo.t("num", this.vehicleId);
		this.vehicleType = jo.s("vtype");
		this.callsign = jo.h("callsign");
		this.ownerId = jo.s("owner_id"); 
		// Tags are kept as text; toJson parses them again, so the string must stay valid JSON.
		this.tags = jo.f("tags").toString();
		this.flags = jo.t("f", 0);
		this.autoAssign = jo.t("a", 1);
		this.version = jo.s("version");
		this.resourceId = jo.y("res_id");
		this.timestamp = jo.w("ts");
	}
	
	public int getNumber() {
		return number;
	}
	
	public JsonObject2 toJson() {
		
		JsonObject2 jo = new JsonObject2();
		
		jo.B("company_id", companyId);
		jo.B("vehicle_id", this.vehicleId);
		jo.B("num", getNumber());
		jo.B("vtype", this.vehicleType);
		jo.D("callsign", this.callsign);
		jo.B("owner_id", this.ownerId);
		jo.D("tags", new JsonObject2(this.tags));
		jo.B("f", this.flags);
		jo.B("a", this.autoAssign);
		jo.B("version", this.version);
		jo.D("res_id", this.resourceId);
		jo.C("ts", this.timestamp);
		
		return jo;
	}
}
