/*
 * One ride option: duration, wanted and expected pickup, timezone offset, passenger count and
 * savings; every int field starts at zero.
 */
package com.cyridor.common.data.rideshare.legacy;

public class RideShareAlternative {
	
	public RideShareAlternative(){
		wanted_pickup=0;
		expected_pickup=0;
		timezone_offset=0;
	}
	
	public int duration;
	public int wanted_pickup;
	public int expected_pickup;
	public int timezone_offset;
	
	public int passenger_count;
	
	public RideShareSavings savings=new RideShareSavings();

}
