/*
 * A stop on a route: its sequence, id, location, the actions done there, event times that are null
 * by default, and string maps of info and custom fields.
 */
package com.cyridor.common.data.order.route;

import com.cyridor.common.data.geo.Location;
import com.cyridor.common.data.order.action.RouteNodeAction;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteNode
{
	public int seq;
	
	public String id;
	
	public ArrayList<RouteNodeAction> actions=new ArrayList<>();
	public Location location=new Location();
	
	public NodeEventTimes times=null;
	
	
	public HashMap<String,String> info=new HashMap<>();
	public HashMap<String,String> custom_fields=new HashMap<>();
}
