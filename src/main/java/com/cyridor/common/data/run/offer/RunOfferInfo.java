/*
 * Describes an offer of a run through timestamps, an offer id, type, priority, run and company
 * ids, a ttl and a RunDetails bundle. That bundle gathers first and last stops, route figures,
 * free-form info and tags, occupancy stats per type, payment, fare quote, customer and source. The
 * constructor sets type SINGLE, priority 1 and a fresh details object.
 */
package com.cyridor.common.data.run.offer;

import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.order.Source;
import com.cyridor.common.data.order.fare.OrderFareQuote;
import com.cyridor.common.data.payment.PaymentType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class RunOfferInfo
{
	public static class General
	{
		public HashMap<String, String>	info;
		public Set<String> tags;
		
		public General()
		{
			this.info = new HashMap<>();
			this.tags = new HashSet<>();
		}
	}

	public static class StopInfo
	{
		public Location	location;
		public int		zone;
		public long		time;
	}

	public static class RouteInfo
	{
		public int distance;
		public int duration;
		public int stops;
	}

	public static class OccupancyStats
	{
		public int total;
		public int min;
		public int max;
	}

	public static class Occupancy
	{
		/**
		 * Maps a type key to its total, min and max counts; starts empty.
		 */
		public HashMap<String, OccupancyStats> type;

		public Occupancy()
		{
			this.type = new HashMap<>();
		}
	}

	public static class Payment
	{
		public PaymentType primary;

		public Payment()
		{
			// Starts as PaymentType.not_specified rather than null.
			this.primary = PaymentType.not_specified;
		}
	}

	public static class Customer
	{
		public int		account_id;
		public String	name;

		public Customer()
		{
			// Starts with account id 0 and a null name.
			this.account_id = 0;
			this.name = null;
		}
	}

	public static class RunDetails
	{
		public StopInfo		first_stop;
		public StopInfo		last_stop;

		public RouteInfo	route_info;

		public General		general;
		public Occupancy	occupancy;
		public Payment		payment;

		public OrderFareQuote	fare_quote;
		
		public Customer		customer;
		
		public Source		source;
		
		public RunDetails()
		{
			// Stops, route info and fare quote stay null; only the other holders are created here.
			this.general = new General();
			this.occupancy = new Occupancy();

			this.payment = new Payment();
			this.customer = new Customer();
			this.source = Source.none;
		}
	}

	public enum OfferType
	{
		SINGLE,
		BROADCAST,
		EXTERNAL
	}

	public long			created;
	public long			expires;
	public long			fetched;

	public String		offer_id;

	public OfferType	type;
	public int			prio;

	public String		run_id;
	public int			company_id;
	public int			ttl;

	public RunOfferInfo()
	{
		this.type = OfferType.SINGLE;
		this.prio = 1;
		// details has no initializer, so this assignment is its only default; Java runs field
		// initializers before the constructor body wherever the field is declared.
		this.details = new RunDetails();
	}

	public RunDetails	details;
}
