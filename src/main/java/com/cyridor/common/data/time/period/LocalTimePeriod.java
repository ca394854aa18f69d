/*
 * Polymorphic Jackson base type: the "@type" property picks CustomLocalTimePeriod for "custom" and
 * RelativeLocalTimePeriod for "relative" when reading, and Jackson writes it from the subtype
 * name.
 */
package com.cyridor.common.data.time.period;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
		@JsonSubTypes.Type(name = "custom", value = CustomLocalTimePeriod.class),
		@JsonSubTypes.Type(name = "relative", value = RelativeLocalTimePeriod.class)
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "@type")
public class LocalTimePeriod {

	public LocalTimePeriod() {
		
	}
}
