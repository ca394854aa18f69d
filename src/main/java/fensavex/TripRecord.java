/*
 * One trip's passenger counts and timestamps. toJson writes every field back under the same keys
 * that readJson reads, so a record read and then written keeps the same fields. The no-arg
 * constructor starts type at 2. A record built from JSON takes its type, like every other field,
 * from readJson.
 */
package fensavex;

import json.JsonObject2;

public class TripRecord {
	public int id, cid, line, date, dateSi, departure;
	public int firstTs, lastTs;
	public int totalCount, maxCount;
	public int type;
	public long timestamp;


	public TripRecord() {
		id = 0;
		cid = 0;
		line = 0;
		date = 0;
		dateSi = 0;
		departure = 0;
		totalCount = 0;
		maxCount = 0;
		timestamp = 0;
		type = 2;
	}

	public void readJson(JsonObject2 j) {
		id = j.getInt("id");
		cid = j.optInt("cid");
		line = j.getInt("line");
		date = j.getInt("date");
		dateSi = j.getInt("date_si");
		departure = j.optInt("departure");
		totalCount = j.getInt("count_total");
		maxCount = j.getInt("count_max");
		// Replaces the default of 2 with whatever optInt returns for this key.
		type = j.optInt("type");
		timestamp = j.getLong("ts");
		firstTs = j.optInt("ts_first");
		lastTs = j.optInt("ts_last");
	}

	public JsonObject2 toJson() {
		JsonObject2 cj = new JsonObject2();
		cj.putInt("id", id);
		cj.putInt("cid", cid);
		cj.putInt("line", line);
		cj.putInt("date", date);
		cj.putInt("date_si", dateSi);
		cj.putInt("departure", departure);
		cj.putInt("count_total", totalCount);
		cj.putInt("count_max", maxCount);
		cj.putInt("type", type);
		cj.putLong("ts", timestamp);
		cj.putInt("ts_first", firstTs);
		cj.putInt("ts_last", lastTs);
		return cj;
	}

	public TripRecord(JsonObject2 j) {
		readJson(j);
	}

}
