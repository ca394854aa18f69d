/*
 * Offer tagged "base" with no fields, so only its type tag is serialized.
 */
package com.cyridor.common.data.auction.bid.offer;

public class BaseOffer extends BidOffer {

    //no offer

}
