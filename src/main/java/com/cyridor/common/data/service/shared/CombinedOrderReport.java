/*
 * Records the progress of a run: the run, driver, vehicle, auction and shift ids, its overall
 * state, a schedule reference, per-node reports and item fare receipts.
 */
package com.cyridor.common.data.service.shared;

import com.cyridor.common.data.order.GeneralState;
import com.cyridor.common.data.order.fare.ItemFareReceipt;
import com.cyridor.common.data.time.instance.TimeInstanceSec;

import java.util.ArrayList;

public class CombinedOrderReport {
    public static class Schedule {
        public String id;

        public TimeInstanceSec ref_time;
    }

    public String run_id;
    public String driver_id;
    public String vehicle_id;
    public String auction_id;
    public String shift_id;

    /**
     * Starts as NOT_STARTED; schedule stays null until set, while nodes and item_receipts start
     * empty.
     */
    public GeneralState state = GeneralState.NOT_STARTED;

    public Schedule schedule;

    public ArrayList<CombinedOrderNodeReport> nodes = new ArrayList<CombinedOrderNodeReport>();

    public ArrayList<ItemFareReceipt> item_receipts = new ArrayList<ItemFareReceipt>();
}
