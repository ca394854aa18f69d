/*
 * Gathers what describes one auction: its rules, the lot on offer, the form that bids must follow,
 * its live state, its time window and free-form string properties. Rules, state, times and props
 * are built on construction.
 */
package com.cyridor.common.data.auction;

import com.cyridor.common.data.auction.bid.offer.form.OfferForm;
import com.cyridor.common.data.auction.lot.AuctionLot;

import java.util.HashMap;

public class AuctionInfo {

    public String id;

    public Rules rules = new Rules();

    /**
     * Starts null, unlike most nested objects here, so readers must check it before they use it.
     */
    public AuctionLot lot = null;

    public OfferForm offer_form;

    public AuctionState state = new AuctionState();

    public AuctionTimes times = new AuctionTimes();

    public HashMap<String, String> props = new HashMap<String, String>();

    public static class AuctionTimes {

        public long start, end;
    }

    public static class Rules {

        public String id;

        public String name;
    }
}
