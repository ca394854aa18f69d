/*
 * Adds a numeric id to the inherited company detail fields.
 */
package com.cyridor.common.cardpay;

import com.cyridor.common.data.payment.receipt.CompanyDetails;

public class CardpayCompanyDetails extends CompanyDetails
{
	public int id;
}
