package app.dispatch3;

import json.JsonException;
import json.JsonObject2;

/**
 * The shift the driver is signed on to, as the server's shift info gives it ("sinfo" at login,
 * "shift_info" with the shift data): its name, and its start and end, sent in seconds and held in
 * milliseconds.
 */
public class FareConfig {

	public String name = "";
	public long start = 0;
	public long end = 0;

	/**
	 * start and end are required; a missing one throws and the caller keeps its previous config.
	 */
	public void fromJson(JsonObject2 jo) throws JsonException {
		name = jo.optString("name", "");
		start = jo.getLong("start") * 1000;
		end = jo.getLong("end") * 1000;
	}
}
