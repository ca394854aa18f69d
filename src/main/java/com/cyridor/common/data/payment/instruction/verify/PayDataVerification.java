/*
 * Base type for payment-data verification records; Jackson uses the "@type" property to choose the
 * class, and value "31" yields ETicketVerification.
 */
package com.cyridor.common.data.payment.instruction.verify;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY, 
		property = "@type")
@JsonSubTypes({
	@JsonSubTypes.Type(value=ETicketVerification.class, name="31")
})
public class PayDataVerification {
	public int index=0;
}
