package com.cyridor.common.data.order.form;

/**
 * The order form of a vehicle option; nothing here reads its fields, which the shared mapper skips.
 */
public class OrderForm
{
}
