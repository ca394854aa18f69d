/*
 * Mutable snapshot of an auction's progress: a timestamp, its stage, the owning auction id, a
 * counter v and the bidding details.
 */
package com.cyridor.common.data.auction;

import com.cyridor.common.data.auction.bid.AuctionBid;
import com.cyridor.common.data.auction.bid.rule.BidRule;

import java.util.ArrayList;
import java.util.List;

public class AuctionState {

    public long ts;

    public AuctionStage stage = AuctionStage.NOT_STARTED;

    public String auction_id;

    public Bidding bidding = new Bidding();

    public int v = 0;

    /**
     * Starts with no won or best bid and with an empty rule list, so both bid references stay null
     * until they are set.
     */
    public static class Bidding {

        public long next_close;

        public int count;

        public AuctionBid won = null;

        public AuctionBid best = null;

        public List<BidRule> rules = new ArrayList<>();
    }
}
