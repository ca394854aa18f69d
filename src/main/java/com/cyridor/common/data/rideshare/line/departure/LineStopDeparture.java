/*
 * Pairs a stop-level departure with its line departure; both start non-null.
 */
package com.cyridor.common.data.rideshare.line.departure;

public class LineStopDeparture {

	public StopDeparture stop=new StopDeparture();
	
	public LineDeparture line=new LineDeparture();
	
}
