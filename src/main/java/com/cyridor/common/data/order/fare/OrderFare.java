/*
 * Holds a fare: its group, tariff, category, currency, total amount and a list of fare components
 * that starts empty.
 */
package com.cyridor.common.data.order.fare;

import com.cyridor.common.data.job.fare.FareComponent;

import java.util.ArrayList;

public class OrderFare
{
	public static class FareGroup
	{
		public String id;
		public String name;
	}
	
	public FareGroup group;
	public String tariff_id;
	public String category;
	
	public String currency;
	public long total;
	

	public ArrayList<FareComponent> comps=new ArrayList<>();
}
