/*
 * Pairs a computed fare with the report of its payment.
 */
package com.cyridor.common.data.order.fare;

import com.cyridor.common.data.payment.PaymentReport;

public class CoreFareReceipt
{
	public OrderFare fare;
	public PaymentReport payment;
}
