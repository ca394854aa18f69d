/*
 * Polymorphic meta attached to a usage block: Jackson chooses the subclass from the @type name,
 * and each subclass constructor passes its own UsageBlockMetaType.
 */
package com.cyridor.common.data.calendar.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DriverConductMeta.class, name = "driver_conduct"),
        @JsonSubTypes.Type(value = HoursOfServiceMeta.class, name = "hours_of_service"),
        @JsonSubTypes.Type(value = PermitMeta.class, name = "permit"),
        @JsonSubTypes.Type(value = PendingPermitMeta.class, name = "pending_permit")
})
public class UsageBlockMeta {
    // Left out of JSON, so it comes only from the constructor of whichever class Jackson builds.
    @JsonIgnore
    public final UsageBlockMetaType type;

    UsageBlockMeta(UsageBlockMetaType type) {
        this.type=type;
    }
}
