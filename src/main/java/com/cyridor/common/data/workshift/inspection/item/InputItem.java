/*
 * Base inspection input with a key, label and description. Jackson writes and reads an "@type"
 * property naming the subtype, mapping "integer", "string", "bool" and "options" to their classes.
 */
package com.cyridor.common.data.workshift.inspection.item;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
        @JsonSubTypes.Type(name = "integer", value = IntegerInputItem.class),
        @JsonSubTypes.Type(name = "string", value = StringInputItem.class),
        @JsonSubTypes.Type(name = "bool", value = BoolInputItem.class),
        @JsonSubTypes.Type(name = "options", value = OptionsInputItem.class)
})

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,property="@type")

public class InputItem {
    public String key="";
    public String label="";
    public String description="";
}
