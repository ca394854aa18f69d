/*
 * Seat, bag and wheelchair capacity read from JSON, defaulting to 4, 4 and 0 when a key is absent.
 */
package app.dispatch3;

import json.JsonObject2;

public class VehicleCapacity {
	public int capacity = 4;
	public int bags = 4;
	public int wheelchairs = 0;
	public void readJson(JsonObject2 jo) {
		this.capacity = jo.optInt("capacity", 4);
		this.bags = jo.optInt("capacity_bags", 4);
		this.wheelchairs = jo.optInt("cap_wc", 0); 
	}
}
