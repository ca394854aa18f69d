/*
 * Fieldless base for purchase references; Jackson picks the subclass from the "@type" property,
 * where "order" selects OrderPurchaseReference.
 */
package com.cyridor.common.data.payment.cardpay;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@type"
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = OrderPurchaseReference.class, name = "order")
})
public class PurchaseReference {
}
