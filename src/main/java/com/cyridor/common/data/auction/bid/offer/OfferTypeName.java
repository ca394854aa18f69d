/*
 * Lists the two offer kinds, matching the base and monetary offer subtypes.
 */
package com.cyridor.common.data.auction.bid.offer;

public enum OfferTypeName {

    BASE,
    MONETARY
}
