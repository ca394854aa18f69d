/*
 * Message body carrying one node ETA for an order, tagged with a service name.
 */
package com.cyridor.common.data.service.shared.api;

import com.cyridor.common.data.order.status.OrderStatus;

public class SubmitNodeETA{
	public String service;
	public String order_id;
	public OrderStatus.NodeETA node_eta;
}
