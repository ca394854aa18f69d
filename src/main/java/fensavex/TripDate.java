/*
 * One line's trip on one date, with its day name, trip type and day-table index.
 */
package fensavex;

import json.JsonObject2;

public class TripDate {
	public int lineId;
	public int date;
	public String dayName;
	public int tripTypeId;
	public int dti = -1;

	public TripDate(JsonObject2 j) {
		readJson(j);
	}

	public void readJson(JsonObject2 j) {
		tripTypeId = j.getInt("ttid");
		lineId = j.getInt("lid");
		date = j.getInt("date");
		dti = j.getInt("dti");
		dayName = j.getString("day");
	}
}
