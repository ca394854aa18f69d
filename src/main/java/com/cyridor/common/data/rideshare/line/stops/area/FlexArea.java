/*
 * Empty base for stop areas; Jackson uses "@type" to pick FlexAreaPolygon for "polygon" or
 * FlexAreaRadius for "radius", so any new shape must be registered here.
 */
package com.cyridor.common.data.rideshare.line.stops.area;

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
		@Type(value = FlexAreaPolygon.class, name = "polygon"),
		@Type(value = FlexAreaRadius.class, name = "radius")
		}
		)
public class FlexArea
{

}
