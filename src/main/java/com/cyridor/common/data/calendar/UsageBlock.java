/*
 * A calendar usage block tying a category to a company, user, vehicle and resource over a start
 * and end, with a timestamp and type-specific meta.
 */
package com.cyridor.common.data.calendar;

import com.cyridor.common.data.calendar.meta.UsageBlockMeta;

public class UsageBlock {

    /*
     * Common
     */
    public final static int CAT_DRIVER_CONDUCT = 101;
    public final static int CAT_DRIVER_HOURS_OF_SERVICE = 102;

    /*
     * Custom
     */
    public final static int CAT_CUSTOM_MIN = 1001;
    public final static int CAT_CUSTOM_MAX = 1025;

    /**
     * Both bounds are inclusive: 1001 and 1025 count as custom, while 1026 and 101 do not.
     */
    public static boolean isCustomCategory(int id) {
        return id >= CAT_CUSTOM_MIN && id <= CAT_CUSTOM_MAX;
    }

    public int id;
    public int cat_id;
    public int company_id;
    public int user_id;
    public int vehicle_id;
    public String res_id; // resource id
    public int start;
    public int end;
    public long ts;
    public UsageBlockMeta meta;

}
