/*
 * Describes a route-node action that picks up or drops off one order item by its sequence number.
 */
package com.cyridor.common.data.order.action;

public class ClientNodeAction extends RouteNodeAction
{
	public int item_seq;
	public enum ClientAction { in, out }
	public ClientAction action=ClientAction.in;
	
	@Override
	public String toString()
	{
		// For item_seq 3 and action in, this gives "pick up #3".
		return toString(this,"#"+item_seq);
	}
	
	public static String toString(ClientNodeAction ca,String str)
	{
		String res="";
		switch(ca.action)
		{
		case in: res=String.format("pick up %s", str); break;
		case out: res=String.format("drop off %s", str); break;
		default: res="Invalid"; 
		}
		
		return res;
	}
}
