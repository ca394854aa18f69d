package com.cyridor.common.data.calendar.meta;

/**
 * A block set on a driver for conduct, with the reason given.
 */
public class DriverConductMeta extends UsageBlockMeta {
    public String reason = "";

    public DriverConductMeta() {
        super(UsageBlockMetaType.driver_conduct);
    }
}
