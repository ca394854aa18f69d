/*
 * Carries the service, the run id, one node report and the item fare receipts in a single message;
 * item_receipts starts as an empty list.
 */
package com.cyridor.common.data.service.busondemand.api;

import com.cyridor.common.data.order.fare.ItemFareReceipt;
import com.cyridor.common.data.service.shared.CombinedOrderNodeReport;

import java.util.ArrayList;
import java.util.List;

public class CloseNodeRequest {
    public String service;
    public String run_id;
    public CombinedOrderNodeReport node_report;
    public List<ItemFareReceipt> item_receipts = new ArrayList<ItemFareReceipt>();

    public CloseNodeRequest() {

    }
}
