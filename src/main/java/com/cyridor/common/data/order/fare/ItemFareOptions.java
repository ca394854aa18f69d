/*
 * Lists the fare quotes offered for one order item, named by item_id.
 */
package com.cyridor.common.data.order.fare;

import java.util.ArrayList;
import java.util.List;

public class ItemFareOptions
{
	public String item_id;
	public List<OrderFareQuote> fare_options=new ArrayList<>();
}
