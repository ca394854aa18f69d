/*
 * Snapshot of an order's status at a timestamp: the job's id, state and cancel report, the
 * assigned driver and vehicle, and per-node reports and ETAs, each keyed by node id and sequence.
 */
package com.cyridor.common.data.order.status;

import com.cyridor.common.data.order.report.CancelReport;
import com.cyridor.common.data.time.instance.TimeInstanceSec;
import com.cyridor.common.data.vehicle.PublicDriverInfo;
import com.cyridor.common.data.vehicle.PublicVehicleInfo;

import java.util.ArrayList;

public class OrderStatus
{
	public static enum NodeState
	{
		unknown,
		not_started,
		en_route,
		waiting,
		completed,
		cancelled
	}
	
	public static class Times
	{
		public TimeInstanceSec arrive=new TimeInstanceSec();
		public TimeInstanceSec depart=new TimeInstanceSec();
	}
	
	public static class NodeReport
	{
		public String node_id;
		public int seq;
		
		public NodeState state;
		/**
		 * Left null until set, as is eta in NodeETA; Times itself creates empty arrive and depart
		 * instances.
		 */
		public Times times;
	}
	
	public static class NodeETA
	{
		public String node_id;
		public int seq;
		
		public NodeState state;
		public Times eta;
	}
	
	public static class Resource
	{
		public PublicDriverInfo driver;
		public PublicVehicleInfo vehicle;
	}
	
	public static class JobInfo
	{
		public long id;
		public NodeState state;
		public CancelReport cancel;
	}
	
	public long timestamp;
	public String order_id;
	public long order_ts;
	
	/**
	 * job starts as an empty JobInfo, while resource stays null until assigned.
	 */
	public JobInfo job=new JobInfo();
	public Resource resource;
	
	public ArrayList<NodeReport> node_reports=new ArrayList<>();
	public ArrayList<NodeETA> node_etas=new ArrayList<>();
	
}
