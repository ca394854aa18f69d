package com.cyridor.common.data.calendar.meta;

/**
 * An active permit; resource_id names its scanned document, empty when none was uploaded.
 */
public class PermitMeta extends UsageBlockMeta {
    public String resource_id = "";

    public PermitMeta() {
        super(UsageBlockMetaType.permit);
    }
}
