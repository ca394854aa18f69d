/*
 * Integer codes for kinds of auction change; no constant here uses the value 1.
 */
package com.cyridor.common.data.auction.bid;

public class AuctionChangeTypes {

    public static final int AUCTION_ANNOUNCEMENT = 0;
    public static final int AUCTION_STATE_UPDATE = 2;
    public static final int AUCTION_BID_UPDATE = 3;
}
