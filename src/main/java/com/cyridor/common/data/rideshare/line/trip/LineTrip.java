/*
 * A trip on a line departure from one stop departure to another; all three fields start null.
 */
package com.cyridor.common.data.rideshare.line.trip;

import com.cyridor.common.data.rideshare.line.departure.LineDeparture;
import com.cyridor.common.data.rideshare.line.departure.StopDeparture;

public class LineTrip
{
	public StopDeparture			from;
	public StopDeparture			to;
	public LineDeparture	line_departure;
}
