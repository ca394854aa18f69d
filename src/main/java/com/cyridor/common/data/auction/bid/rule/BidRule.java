/*
 * Root of the bidding rules kept on AuctionState; "range" is the only registered "@type" value and
 * selects RangeRule.
 */
package com.cyridor.common.data.auction.bid.rule;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use  = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({@JsonSubTypes.Type(value = RangeRule.class, name = "range")})
public class BidRule {

}
