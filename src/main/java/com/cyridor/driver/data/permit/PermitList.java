/*
 * Holds arrays of active and pending usage blocks. Each check treats a null or empty array as
 * having none, so hasPermits is true when either array holds at least one block.
 */
package com.cyridor.driver.data.permit;

import com.cyridor.common.data.calendar.UsageBlock;

public class PermitList {
    public UsageBlock[] active;
    public UsageBlock[] pending;

    public boolean hasActivePermits() {
        return active != null && active.length > 0;
    }

    public boolean hasPendingPermits() {
        return pending != null && pending.length > 0;
    }

    public boolean hasPermits() {
        return hasPendingPermits() || hasActivePermits();
    }
}
