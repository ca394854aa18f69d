/*
 * Tracks an order's vehicle by id, position and az; JSON holds the position as a two-element
 * array.
 */
package com.cyridor.common.data.order.status;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.dispatch3.MicroPoint;

public class OrderTracking
{
	public static class VehicleStatus
	{
		public String id;
		public MicroPoint pos=new MicroPoint();
		public int az=0;
		
		@JsonProperty("pos")
		public Integer[] getFixCoords() // always longitude first
		{
			return new Integer[] {pos.lon,pos.lat};
		}
		
		@JsonProperty("pos")
		public void setFixCoords(Integer[] coords) // always longitude first
		{
			// An array of any other length resets pos to a default MicroPoint.
			if(coords.length==2) pos=new MicroPoint(coords[0],coords[1]);
			else
				pos=new MicroPoint();
		}
	}
	
	public String order_id;
	public long order_ts;
	
	public VehicleStatus vehicle;
}
