/*
 * Shapes for order reservations. Reserving an order returns a reservation id, an expiring token
 * and the order container. The token can be refreshed, and a reservation is released by company
 * id, reservation id and token.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.order.Order;
import com.cyridor.common.data.order.container.OrderContainerData;
import com.cyridor.common.data.rideshare.ReservationStatus;
import com.cyridor.common.data.time.instance.TimeInstance;

public class RideshareApiTypes
{

	public static class ReservationTokenRequest
	{
		public ReservationToken token = new ReservationToken();
		public int company_id;
	}

	public static class ReservationToken
	{
		/**
		 * Starts as an empty string rather than null.
		 */
		public String value = "";
	}

	public static class ReserveOrderRequest
	{
		public Order order;
	}

	public static class ReservationResponse
	{
		public String reservation_id;

		public OrderContainerData order_container;
	}

	public static class ReservationStatusResponse extends ReservationResponse
	{
		/**
		 * Defaults to LOCKED when no status is filled in.
		 */
		public ReservationStatus status = ReservationStatus.LOCKED;
	}

	/**
	 * Adds refresh_by and expires instants, both null until set, while value is inherited.
	 */
	public static class ReservationTokenWithExpiry extends ReservationToken
	{
		public TimeInstance refresh_by;
		public TimeInstance expires;
	}

	public static class ReserveOrderResponse
	{
		public String reservation_id;

		/**
		 * Pre-built, unlike order_container, which starts null.
		 */
		public ReservationTokenWithExpiry token = new ReservationTokenWithExpiry();
		public OrderContainerData order_container;
	}

	public static class RefreshReserveTokenResponse
	{
		public ReservationTokenWithExpiry token = new ReservationTokenWithExpiry();
	}

	public static class ReleaseOrderReservationRequest
	{
		public int company_id;
		public String reservation_id;
		public ReservationToken token = new ReservationToken();
	}
}
