/*
 * Root type for the bid form that an auction carries; Jackson maps the "@type" values "base" and
 * "monetary" to the two subclasses.
 */
package com.cyridor.common.data.auction.bid.offer.form;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = BaseOfferForm.class, name = "base"),
        @JsonSubTypes.Type(value = MonetaryOfferForm.class, name = "monetary")
})
public class OfferForm {

}
