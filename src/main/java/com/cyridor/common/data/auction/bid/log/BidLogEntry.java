/*
 * Root of the bid log hierarchy. Jackson writes an "@type" property and maps "msg", "def" and
 * "won" to BidMsgEntry, BidDefaultEntry and BidAwardEntry.
 */
package com.cyridor.common.data.auction.bid.log;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({@JsonSubTypes.Type(value = BidMsgEntry.class, name = "msg"), @JsonSubTypes.Type(value = BidDefaultEntry.class, name = "def"), @JsonSubTypes.Type(value = BidAwardEntry.class, name = "won")})
public class BidLogEntry {

    public String id;
}
