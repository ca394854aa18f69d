/*
 * Records how an offer ended: close time, company, offer and run ids, and the winning vehicle id.
 */
package com.cyridor.common.data.run.offer;

public class RunOfferResult
{
	public static class Winner
	{
		public int vehicle_id;
	}

	public long		closed;

	public int		company_id;

	public String	offer_id;
	public String	run_id;

	public Winner	winner;
}
