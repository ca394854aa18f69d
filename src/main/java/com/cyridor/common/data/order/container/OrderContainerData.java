/*
 * Bundles an order with its report, which starts as an empty OrderReport, and a timestamp.
 */
package com.cyridor.common.data.order.container;

import com.cyridor.common.data.order.Order;
import com.cyridor.common.data.order.report.OrderReport;

public class OrderContainerData
{
	public Order order;
	public OrderReport report=new OrderReport();
	
	public long timestamp;
}
