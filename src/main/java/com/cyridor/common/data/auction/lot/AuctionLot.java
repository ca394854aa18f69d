/*
 * Root type for what an auction offers; the "@type" value "run" deserializes into VehicleRunLot.
 */
package com.cyridor.common.data.auction.lot;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({@JsonSubTypes.Type(value = VehicleRunLot.class, name = "run")})
public class AuctionLot {

}
