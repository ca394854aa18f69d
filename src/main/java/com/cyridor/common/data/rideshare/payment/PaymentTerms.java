/*
 * Payment terms; PaymentInfo defaults to UPFRONT.
 */
package com.cyridor.common.data.rideshare.payment;

public enum PaymentTerms
{
	UPFRONT,
	ON_BOARDING,
	POST
}
