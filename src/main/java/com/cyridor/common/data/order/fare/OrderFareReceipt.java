/*
 * Fare receipt for a whole order, adding the order id, a timestamp, a discount flag and optional
 * meter and route meta.
 */
package com.cyridor.common.data.order.fare;

import com.cyridor.common.data.workshift.TraceData;
import com.cyridor.common.quanetro.core.MeterReport;

public class OrderFareReceipt extends CoreFareReceipt
{
	public static class Meta
	{
		public MeterReport meter_report;
		public TraceData.RouteSegment route;
	}
	
	public String order_id;	public long ts;
	public boolean discounted=false;
	
	public Meta meta;
}
