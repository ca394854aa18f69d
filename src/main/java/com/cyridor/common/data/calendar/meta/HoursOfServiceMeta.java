/*
 * Hours-of-service meta for a usage block, holding its cycle blocks and an override record with
 * user, timestamp and reason; the constructor fixes its type to hours_of_service.
 */
package com.cyridor.common.data.calendar.meta;

import com.cyridor.common.data.workshift.hoursofservice.CycleBlock;

import java.util.ArrayList;
import java.util.List;

public class HoursOfServiceMeta extends UsageBlockMeta {

    public static class OverrideInfo {

        public boolean unblock = false;
        public long user_id;
        public int timestamp;
        public String reason = "";
    }

    public OverrideInfo override = new OverrideInfo();
    public List<CycleBlock> cycle_blocks = new ArrayList<>();

    public HoursOfServiceMeta() {
        super(UsageBlockMetaType.hours_of_service);
    }

}
