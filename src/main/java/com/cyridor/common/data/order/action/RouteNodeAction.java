/*
 * Base type for actions at a route node; Jackson writes an "@type" property and maps
 * "client_action" back to ClientNodeAction when reading.
 */
package com.cyridor.common.data.order.action;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="@type", include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
	@JsonSubTypes.Type(value = ClientNodeAction.class,name="client_action")
})
public class RouteNodeAction {

}
