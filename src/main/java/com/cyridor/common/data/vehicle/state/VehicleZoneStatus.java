/*
 * Extends the availability codes with a CLEARING state. The first four constants reuse
 * AvailabilityStatus codes, so both enums share the numbers 0 to 3. fromCode turns an int back
 * into a constant and returns NONE when no constant has that code.
 */
package com.cyridor.common.data.vehicle.state;

import java.util.HashMap;
import java.util.Map;

public enum VehicleZoneStatus {
    NONE(AvailabilityStatus.NONE.getCode()),
    FREE(AvailabilityStatus.FREE.getCode()),
    BUSY(AvailabilityStatus.BUSY.getCode()),
    AWAY(AvailabilityStatus.AWAY.getCode()),
    /**
     * CLEARING uses 9, outside the shared range, so AvailabilityStatus.fromCode(9) gives NONE
     * while this enum gives CLEARING.
     */
    CLEARING(9);

    final int code;

    VehicleZoneStatus(int code) {
        this.code = code;
    }

    private static final Map<Integer, VehicleZoneStatus> codeToValue = new HashMap<Integer, VehicleZoneStatus>();
    static {
        for (VehicleZoneStatus s : values())
            codeToValue.put(s.code, s);
    }

    public static VehicleZoneStatus fromCode(int code) {
        final VehicleZoneStatus v = codeToValue.get(code);
        if (v != null) return v;
        return NONE;
    }
    public int getCode() { return code; }
}
