/*
 * Base stop with id and label; Jackson chooses the subclass from "@type", "fixed" for FixedStop
 * and "area_flex" for AreaFlexStop, and writes that property when serializing.
 */
package com.cyridor.common.data.rideshare.line.stops;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = As.PROPERTY,
		property = "@type"
		)
@JsonSubTypes(
		{
		@Type(value = FixedStop.class, name = "fixed"),
		@Type(value = AreaFlexStop.class, name = "area_flex")
		}
		)
public class LineStop
{
	public String	id;
	public String	label;
}
