package com.cyridor.common.data.order.form.field;

/**
 * An order field written as "route_node".
 */
public class RouteNodeField extends OrderField
{
}
