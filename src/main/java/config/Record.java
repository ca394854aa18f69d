/*
 * Builds records from JSON by dispatching on the group key; only group 1, handed to
 * VersionedRecord, yields a record, and any other group gives null.
 */
package config;

import java.util.ArrayList;

public class Record {
	public static String KEY_GROUP = "g", KEY_TYPE = "t";
	public final int kind;
	public Record(int kind) {
		this.kind = kind;
	}
	public static Record parse(json.JsonObject2 json) {
		switch(json.getInt(KEY_GROUP)) {
			case 1:
				return VersionedRecord.create(json);
		}
		return null;
	}
	public static ArrayList<Record> parseList(json.JsonArray jsonArray) {
		if(jsonArray==null) return null;
		ArrayList<Record> recordList = new ArrayList<>();
		for(int i=0;i<jsonArray.length();i++) {
			// An element that throws JsonException is skipped, so one bad entry does not drop the
			// rest.
			try {
				Record r = parse(jsonArray.getJsonObject(i));
				if(r!=null) recordList.add(r);
			} catch(json.JsonException ignored) {

			}
		}
		// An empty array, or one where no element produced a record, gives null rather than an
		// empty list.
		return !recordList.isEmpty() ? recordList : null;
	}
}
