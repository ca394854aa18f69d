/*
 * A bidder's offer aimed at an auction, without the id, receipt time, proxy or company of a full
 * bid.
 */
package com.cyridor.common.data.auction.bid;

import com.cyridor.common.data.auction.bid.offer.BidOffer;

public class AuctionBidOffer {

    public String auction;

    public String bidder;

    public BidOffer offer;
}
