/*
 * A named place with coordinates, zone, category, flags and tags. It is filled from JSON by
 * readJson or the JSON constructor, which builds a new MicroPoint from "coords" on each read.
 */
package app.dispatch3;

import json.JsonObject2;

public class Place {

	public long placeId = 0;
	public int companyId = 0;
	public String name = ""; 
	public MicroPoint coords = null;
	public int category = 0;
	public int zoneId = 0;
	public String number;
	public String tagsJson = "{}";
	public int flags = 0;
	public long createdTime;
	
	public Place() {
		
	}
	
	public void readJson(JsonObject2 jo) {
		
		this.placeId = jo.optLong("id");
		this.companyId = jo.getInt("cid");
		this.name = jo.getString("name");
		this.number = jo.optString("num");
		this.coords = new MicroPoint(jo.getArray("coords"));
		this.zoneId = jo.optInt("zid");
		this.category = jo.optInt("cat"); 
		this.flags = jo.optInt("flags");
		
		JsonObject2 jt = jo.optObject("tags");
		// Unlike Client, a missing "tags" resets the text to "{}" instead of keeping the old
		// value.
		this.tagsJson = jt != null ? jt.toString() : "{}";

		this.createdTime = jo.optLong("created");
	}
	
	public Place(JsonObject2 jo) {
		super();
		readJson(jo);
	}
	
}
