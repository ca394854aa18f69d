/*
 * Rule tagged "range" that holds min and max bounds; both are zero unless set.
 */
package com.cyridor.common.data.auction.bid.rule;

public class RangeRule extends BidRule {

    public long min, max;
}
