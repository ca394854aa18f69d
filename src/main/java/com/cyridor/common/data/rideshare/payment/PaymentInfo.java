/*
 * Holds a currency, payment terms defaulting to UPFRONT and a list of methods, each pairing an int
 * code with a PaymentType; currency starts null.
 */
package com.cyridor.common.data.rideshare.payment;

import com.cyridor.common.data.payment.PaymentType;

import java.util.ArrayList;
import java.util.List;

public class PaymentInfo
{
	public static class PaymentMethod
	{
		public int code;
		public PaymentType	type;
	}
	
	public String currency;
	
	public PaymentTerms	terms;
	
	public List<PaymentMethod> methods;
	
	public PaymentInfo()
	{
		this.terms = PaymentTerms.UPFRONT;
		this.methods = new ArrayList<>();
	}
}
