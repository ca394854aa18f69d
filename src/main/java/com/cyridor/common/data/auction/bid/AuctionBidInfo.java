/*
 * Adds an outcome status and a log to a bid; Jackson restores the subtype of each log entry from
 * "@type".
 */
package com.cyridor.common.data.auction.bid;

import com.cyridor.common.data.auction.bid.log.BidLogEntry;

import java.util.ArrayList;

public class AuctionBidInfo extends AuctionBid {

    public BidStatus status;

    public ArrayList<BidLogEntry> log = new ArrayList<>();

    public enum BidStatus {

        ACTIVE,
        LOST,
        REPLACED,
        CANCELLED,
        DEFAULTED,
        AWARDED
    }
}
