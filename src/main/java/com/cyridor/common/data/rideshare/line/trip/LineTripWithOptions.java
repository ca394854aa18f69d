/*
 * Adds to a trip a space map, product choices and payment info, all created non-null at
 * construction so callers can fill them without checks; payment starts with UPFRONT terms.
 */
package com.cyridor.common.data.rideshare.line.trip;

import com.cyridor.common.data.rideshare.capacity.SpaceMap;
import com.cyridor.common.data.rideshare.payment.PaymentInfo;
import com.cyridor.common.data.rideshare.product.choice.ProductChoice;

import java.util.ArrayList;
import java.util.List;

public class LineTripWithOptions extends LineTrip
{
	public SpaceMap	space;
	public List<ProductChoice> choices;
	public PaymentInfo payment;
	
	public LineTripWithOptions()
	{
		this.space = new SpaceMap();
		this.choices = new ArrayList<>();
		this.payment = new PaymentInfo();
	}
}
