package com.cyridor.common.data.order.form.validate;

/**
 * Written as "any_value"; every field starts with one.
 */
public class AnyValueValidator extends FieldValidator
{
}
