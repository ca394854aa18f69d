package com.cyridor.common.data.order.form.validate;

/**
 * Written as "not_blank".
 */
public class NotBlankValidator extends FieldValidator
{
}
