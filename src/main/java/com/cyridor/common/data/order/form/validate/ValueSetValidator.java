package com.cyridor.common.data.order.form.validate;

/**
 * Written as "value_set"; nothing here reads its fields, which the shared mapper skips.
 */
public class ValueSetValidator extends FieldValidator
{
}
