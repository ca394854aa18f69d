/*
 * Card payment request whose three detail objects start non-null, so callers can fill in their
 * fields directly.
 */
package com.cyridor.common.cardpay;

public class CardPayRequest
{
	public CardpayCompanyDetails company_details = new CardpayCompanyDetails();
	public TripDetails trip_details = new TripDetails();
	public ChargeDetails charge_details = new ChargeDetails();
	public long timestamp;
	public long client_id;
	public long job_id;
}
