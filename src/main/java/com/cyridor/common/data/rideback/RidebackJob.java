/*
 * A rideback offer: its id, pickup time window, vehicle type, provider and company, timezone
 * offset and ride-share savings; the nested window and savings objects start non-null.
 */
package com.cyridor.common.data.rideback;

import com.cyridor.common.data.rideshare.legacy.RideShareSavings;

public class RidebackJob {
	public String rideback_id = "";
	public TimeWindow pick_up_window = new TimeWindow();
	public int vehicle_type;
	public String provider_name = "";
	public int provider_idx;
	public int company_id;
	public int timezone_offset;
	
	public RideShareSavings saving = new RideShareSavings();
	
	public static class TimeWindow {
		public int start;
		public int end;
	}
}
