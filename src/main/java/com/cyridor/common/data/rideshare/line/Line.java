/*
 * A ride-share line: its id, name and number, and its list of stops in order, starting empty.
 */
package com.cyridor.common.data.rideshare.line;

import com.cyridor.common.data.rideshare.line.stops.LineStop;

import java.util.ArrayList;

public class Line {
	
	public String id;
	
	public String name;
	
	public String number;
	
	public ArrayList<LineStop> stops = new ArrayList<LineStop>();

}
