/*
 * A work shift read from JSON. Start, end and last end are scaled by 60000, and the window bounds
 * by 1000, before a TimeWindow is built from them. readJson leaves kind and cycleBlocks untouched.
 */
package app.dispatch3;

import com.cyridor.common.data.time.TimeWindow;
import com.cyridor.common.data.workshift.hoursofservice.CycleBlock;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.List;

public class Shift {

	public enum ShiftKind {
		NONE, REGULATION, PLANNING
	}

	public int shiftId = 0;

	public int position = 0;
	public long start = 0;
	public long end = 0;
	public long lastEnd = 0;

	public String name = "";

	public TimeWindow window = new TimeWindow();

	public ShiftKind kind = ShiftKind.NONE;

	public List<CycleBlock> cycleBlocks = new ArrayList<CycleBlock>();

	public void readJson(JsonObject2 jo) {
		
		shiftId = jo.getInt("id");
		
		// An "s" of 90 gives 5,400,000.
		start = jo.optLong("s") * 60000;
		end = jo.optLong("e") * 60000;
		
		lastEnd = jo.optLong("le") * 60000;
		
		name = jo.getString("n");
		
		long from = jo.optLong("js") * 1000;
		long to = jo.optLong("je") * 1000;
		
		// a zero bound means the window is open on that side
		window = new TimeWindow(from == 0 ? Long.MIN_VALUE : from, to == 0 ? Long.MAX_VALUE : to);
	}
}
