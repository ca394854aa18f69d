package fensavex;

import json.JsonException;
import json.JsonObject2;

/**
 * Base schedule header read from JSON. The "lineid", "cid", "start" and "end" keys are required.
 */
public class StopTime {
	public int id;
	public int lineId;
	public int cid;
	public int start;
	public int end;

	public void readJson(JsonObject2 j) throws JsonException {
		id = j.optInt("id");
		lineId = j.getInt("lineid");
		cid = j.getInt("cid");
		start = j.getInt("start");
		end = j.getInt("end");
	}
}
