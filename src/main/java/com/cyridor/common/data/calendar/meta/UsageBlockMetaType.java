package com.cyridor.common.data.calendar.meta;

/**
 * The kinds of meta a usage block can carry; names match the "@type" values of UsageBlockMeta.
 */
public enum UsageBlockMetaType {
    driver_conduct,
    hours_of_service,
    permit,
    pending_permit
}
