/*
 * Shapes for payments: starting a reservation payment with a tip or a custom external charge,
 * reporting request status, receiving an external callback, confirming reservation payment
 * success, and fetching tariff options. Status and initiation results carry a request_id.
 */
package com.cyridor.common.data.api.v2;

import com.cyridor.common.data.api.v2.payment.PaymentInitiationData;
import com.cyridor.common.data.cobanking.Amount;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.common.data.payment.PaymentStatus;
import com.cyridor.common.data.tariff.TariffOptions;

public class PaymentsApi
{
	public static class ReservationPaymentSuccessRequest
	{
		public int company_id;
		public String reservation_id;
		public String request_id;
		public RideshareApiTypes.ReservationToken token;
	}

	public static class PaymentRequestStatus extends BaseTypes.TimestampedResponse
	{
		public PaymentStatus status;
		public String request_id;
		public PaymentEntry payment_entry;
	}

	public static class InitiatePaymentResponse
	{
		public PaymentInitiationData init_data;
	}

	public static class InitiatePaymentForReservationRequest
	{
		/**
		 * Carries the token with its refresh and expiry times, whereas the success request takes a
		 * plain ReservationToken.
		 */
		public RideshareApiTypes.ReservationTokenWithExpiry token = new RideshareApiTypes.ReservationTokenWithExpiry();
		public int company_id;
		public String reservation_id;
		public Amount tip = new Amount();
	}

	public static class InitiateCustomExternalPaymentRequest
	{
		/**
		 * Starts as empty strings and 0 rather than null.
		 */
		public String job_id = "";

		public long amount = 0;
		public String currency = "";
		public String description = "";
	}

	public static class InitiateCustomExternalPaymentResponse extends BaseTypes.TimestampedResponse
	{
		public String request_id;
	}

	public static class ExternalPaymentCallback
	{
		public PaymentStatus status;
		public String token;
		/**
		 * Status and token start null, while these two strings start empty.
		 */
		public String payment_id = "";
		public String payment_method = "";
	}

	public static class GetTariffOptionsResponse
	{
		public TariffOptions tariff_options;
	}
}
