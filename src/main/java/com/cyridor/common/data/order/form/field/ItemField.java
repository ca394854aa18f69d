package com.cyridor.common.data.order.form.field;

/**
 * An order field written as "item".
 */
public class ItemField extends OrderField
{
}
