/*
 * Base reward with only an id; Jackson writes and reads the "@type" property to choose the class.
 */
package com.cyridor.common.data.reward;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY, 
		property = "@type")@JsonSubTypes({
	// Registering the base class under "base" lets plain Reward values round-trip as well.
	@JsonSubTypes.Type(value=Reward.class, name="base"),
	@JsonSubTypes.Type(value=FixedMonetaryReward.class, name="monetary")
})
public class Reward {
	
	public String id;

}
