/*
 * Describes one form field by display name and field key; Jackson tags it with "@type" as "item"
 * or "route_node" to pick the subtype.
 */
package com.cyridor.common.data.order.form.field;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.cyridor.common.data.order.form.validate.AnyValueValidator;
import com.cyridor.common.data.order.form.validate.FieldValidator;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="@type", include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
	@JsonSubTypes.Type(value = ItemField.class,name="item"),
	@JsonSubTypes.Type(value = RouteNodeField.class,name="route_node")
})
public class OrderField
{
	public String display_name="";
	public String field="";
	// Defaults to AnyValueValidator, so a new field accepts any value.
	public FieldValidator validator=new AnyValueValidator();
}
