/*
 * Offer tagged "monetary" that holds a currency code and a whole-number amount, which is zero by
 * default.
 */
package com.cyridor.common.data.auction.bid.offer;

public class MonetaryOffer extends BidOffer {

    public String currency = "XXX";

    public long value = 0;
}
