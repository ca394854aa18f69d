/*
 * Plain data holder that pairs company, trip and charge details with client, driver and job ids
 * and a token.
 */
package com.cyridor.common.cardpay;

public class CardPayReceipt
{
	public CardpayCompanyDetails company_details;
	public TripDetails trip_details;
	public ChargeDetails charge_details;

	public long client_id;
	public long driver_id;
	public String token;
	public long job_id;
}
