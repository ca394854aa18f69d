package com.cyridor.common.data.order.route;

import java.util.ArrayList;

/**
 * The stops of an order, in visiting order (by seq).
 */
public class Route
{
	public ArrayList<RouteNode> nodes=new ArrayList<>();
}
