/*
 * Receipt body, fare-row and payment-row template texts, each defaulting to empty.
 */
package com.cyridor.common.data.payment.receipt;

public class ReceiptTemplateVariant{
	
	public String body="";
	public String fare_row="";
	public String payment_row="";
	
}
