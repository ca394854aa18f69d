/*
 * Requests that create a vehicle run for an order or answer a run offer.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.order.Order;

public class VehicleDispatch
{
	public static class CreateVehicleRunRequest
	{
		public Order order;
	}

	public static class VehicleRunOfferAnswerRequest
	{
		public String offer_id;
		public boolean accept;
	}
}
