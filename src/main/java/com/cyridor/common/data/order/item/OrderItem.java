/*
 * Base of order items with an optional id and a sequence number; Jackson uses the "@type" value
 * "passengers" to build ClientGroupItem.
 */
package com.cyridor.common.data.order.item;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
	@JsonSubTypes.Type(value = ClientGroupItem.class,name="passengers"),
})

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="@type", include = JsonTypeInfo.As.PROPERTY)
public class OrderItem
{
	public String id; // may be null
	public int seq=0;
	
}
