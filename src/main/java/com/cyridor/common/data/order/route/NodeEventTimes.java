/*
 * Time windows at a node: arrival starts as an empty window, departure as null.
 */
package com.cyridor.common.data.order.route;

public class NodeEventTimes
{
	public NodeTimeWindow arrive=new NodeTimeWindow();
	public NodeTimeWindow depart=null;
}
