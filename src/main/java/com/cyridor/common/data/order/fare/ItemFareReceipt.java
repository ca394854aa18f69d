/*
 * Fare receipt for a single item, adding its id and an optional meta with the meter report and
 * route segment.
 */
package com.cyridor.common.data.order.fare;

import com.cyridor.common.data.workshift.TraceData;
import com.cyridor.common.quanetro.core.MeterReport;

public class ItemFareReceipt extends CoreFareReceipt
{
	public static class Meta
	{
		public MeterReport meter_report;
		public TraceData.RouteSegment route;
	}
	
	public String item_id;
	public Meta meta;
}
