/*
 * Root type for bid offers; Jackson reads "@type" to build either a BaseOffer ("base") or a
 * MonetaryOffer ("monetary").
 */
package com.cyridor.common.data.auction.bid.offer;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use  = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({@JsonSubTypes.Type(value = BaseOffer.class, name = "base"), @JsonSubTypes.Type(value = MonetaryOffer.class, name = "monetary")})
public class BidOffer {

}
