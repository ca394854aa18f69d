package com.cyridor.common.cardpay;

/**
 * The trip a card payment is for.
 */
public class TripDetails
{
	public long start_time;
	public long end_time;
	public String pickup = "";
	public String destination = "";
}
