/*
 * Pairs a usage block category with its active and pending usage blocks, either of which may be
 * null.
 */
package com.cyridor.driver.data.permit;

import com.cyridor.common.data.calendar.UsageBlock;
import com.cyridor.common.data.calendar.UsageBlockCategory;

public class PermitCategory {
    public UsageBlockCategory usageBlockCategory;
    public UsageBlock active;
    public UsageBlock pending;
}
