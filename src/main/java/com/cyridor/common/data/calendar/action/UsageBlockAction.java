/*
 * Base of the usage block actions: Jackson reads the @type property (set, remove, approve or
 * reject) to pick the subclass, and each action carries a resource id that defaults to empty.
 */
package com.cyridor.common.data.calendar.action;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = UsageBlockSet.class, name = "set"),
        @JsonSubTypes.Type(value = UsageBlockRemove.class, name = "remove"),
        @JsonSubTypes.Type(value = UsageBlockApprove.class, name = "approve"),
        @JsonSubTypes.Type(value = UsageBlockReject.class, name = "reject")
})
public class UsageBlockAction {

    public String res_id = "";
}
