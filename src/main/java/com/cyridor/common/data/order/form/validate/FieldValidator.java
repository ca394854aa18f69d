/*
 * Base of the field validators; Jackson reads and writes the "@type" names "any_value",
 * "not_blank" and "value_set" to choose AnyValueValidator, NotBlankValidator or ValueSetValidator.
 */
package com.cyridor.common.data.order.form.validate;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="@type", include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
	@JsonSubTypes.Type(value = AnyValueValidator.class,name="any_value"),
	@JsonSubTypes.Type(value = NotBlankValidator.class,name="not_blank"),
	@JsonSubTypes.Type(value = ValueSetValidator.class,name="value_set"),
})
public class FieldValidator
{

}
