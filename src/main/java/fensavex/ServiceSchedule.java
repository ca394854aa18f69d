/*
 * Extends the stop-time header with a schedule: day tables by id, a weekday map to those tables,
 * special dates that name a table, a vehicle id and a capacity. readJson rebuilds every map from
 * the JSON each time it is called. It fills the day tables by id first, because the weekday map
 * looks them up there.
 */
package fensavex;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;
import util.codec.DateUtils;

public class ServiceSchedule extends StopTime {
	private HashMap<Integer, DayTable> dayTableByKey = new HashMap<Integer, DayTable>();
	private HashMap<Integer, Integer> specialDayMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, DayTable> dayTablesById = new HashMap<Integer, DayTable>();
	public int vehicleId = 0;
	public Capacity capacity = new Capacity();

	@Override
	public void readJson(JsonObject2 j) throws JsonException {
		super.readJson(j);
		JsonObject2 data = j.getObject("data");
		dayTablesById.clear();
		JsonArray daytr = data.getArray("daytables");

		for (int j1 = 0;j1 < daytr.length();j1++) {
			DayTable dt = new DayTable(daytr.getObject(j1));
			dayTablesById.put(dt.id, dt);
		}

		dayTableByKey.clear();
		JsonObject2 daymap = data.getObject("daymap");
		for (String day : DateUtils.WEEKDAYS) {
			// A missing weekday gives -1. That finds no table, so the day is left out of
			// dayTableByKey.
			int dti = daymap.getIntOrDefault(day, -1);
			DayTable td = dayTablesById.get(dti);
			if (td != null) {
				// The weekday name is stored by its number, so lookups use the number.
				dayTableByKey.put(DateUtils.weekdayNumber(day), td);
			}
		}


		specialDayMap.clear();
		// Special dates are optional. Each one maps a date to a table id without checking that the
		// table exists.
		JsonArray jspc = data.optArray("special");
		if (jspc != null) {
			for (int j2 = 0;j2 < jspc.length();j2++) {
				JsonObject2 jspco = jspc.getObject(j2);
				int date = jspco.getInt("date");
				int dtid = jspco.getInt("dtid");
				specialDayMap.put(date, dtid);
			}
		}

		vehicleId = data.optInt("vid");

		// A fresh Capacity each time, so values from an earlier read never carry over when "caps"
		// is absent.
		capacity = new Capacity();
		JsonObject2 cu = data.optObject("caps");
		if (cu != null) {
			capacity.readJson(cu);
		}
	}

	public ServiceSchedule() {
	}

	public DayTable getDayTable(int dtid) {
		return dayTablesById.get(dtid);
	}

	public static class DayTable {
		public int id;
		public String name;
		public ArrayList<Integer> starts;

		public DayTable(JsonObject2 j) {
			id = 0;
			name = "";
			starts = new ArrayList<Integer>();
			id = j.getInt("id");
			name = j.getString("name");
			JsonArray sja = j.getArray("starts");
			for (int i = 0;i < sja.length();i++) {
				// Scales by 60000, so an entry of 90 gives 5400000. The int product overflows
				// above 35791.
				starts.add(sja.getInt(i) * 60000);
			}
		}
	}

	public static class Capacity {
		public int stopCount;
		public int totalPassengers;

		public Capacity() {
			stopCount = 0;
			totalPassengers = 0;
		}

		public void readJson(JsonObject2 j) {
			stopCount = j.optInt("stops");
			totalPassengers = j.optInt("tpassengers");
		}
	}
}
