/*
 * Base payload for starting a payment; Jackson reads the "@type" property to pick the concrete
 * class, and "stripe" maps to StripePaymentInitiationData.
 */
package com.cyridor.common.data.api.v2.payment;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
@JsonSubTypes({@JsonSubTypes.Type(value = StripePaymentInitiationData.class, name = "stripe")})
public class PaymentInitiationData {

    public int processor;

    public String request_id;
}
