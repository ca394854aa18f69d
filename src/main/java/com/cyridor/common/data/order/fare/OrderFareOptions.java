/*
 * Collects, for one order, the fare options of each item together with the product choices
 * offered.
 */
package com.cyridor.common.data.order.fare;

import com.cyridor.common.data.rideshare.product.choice.ProductChoice;

import java.util.ArrayList;
import java.util.List;

public class OrderFareOptions
{
	public String order_id;
	
	public List<ItemFareOptions> items=new ArrayList<>();
	public List<ProductChoice> choices=new ArrayList<>();
}
