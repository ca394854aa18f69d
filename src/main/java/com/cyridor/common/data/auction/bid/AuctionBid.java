/*
 * One bid on an auction: who placed it, an optional proxy, when it was received, the company and
 * what was offered.
 */
package com.cyridor.common.data.auction.bid;

import com.cyridor.common.data.auction.bid.offer.BidOffer;

public class AuctionBid {

    public String id;

    public long received;

    public String auction;

    public String bidder;

    public String proxy;

    public int company_id;

    public BidOffer offer;
}
