/*
 * Reports an order's progress: its general state, which starts as NOT_STARTED, the shift, run,
 * vehicle and driver serving it, the fare receipt, per-node reports and the initial ETAs per node.
 */
package com.cyridor.common.data.order.report;

import com.cyridor.common.data.order.GeneralState;
import com.cyridor.common.data.order.fare.OrderFareReceipt;
import com.cyridor.common.data.order.status.OrderStatus;
import com.cyridor.common.data.service.shared.CombinedOrderNodeReport;
import com.cyridor.common.data.time.instance.TimeInstance;

import java.util.ArrayList;

public class OrderReport
{
	public static class InitialNodeEta
	{
		public String node_id;
		/**
		 * Each initial ETA holds arrive and depart times, both created on construction.
		 */
		public OrderStatus.Times times=new OrderStatus.Times();
	}
	
	public static class Times 
	{
		public TimeInstance dispatched;
		public TimeInstance started;
		public TimeInstance closed;
		
	}
	
	public GeneralState state=GeneralState.NOT_STARTED;
	public String shift_id;
	public String run_id;
	public String vehicle_id;
	public String driver_id;
	
	public OrderFareReceipt fare_receipt;
	
	public ArrayList<CombinedOrderNodeReport> node_reports=new ArrayList<>();
	
	public ArrayList<InitialNodeEta> initial_etas=new ArrayList<>();
}
