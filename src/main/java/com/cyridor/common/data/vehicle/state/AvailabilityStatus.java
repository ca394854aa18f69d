/*
 * Maps integer codes to four availability states and back. fromCode looks the code up in a table
 * filled once when the enum loads, and returns NONE for any unknown code, so fromCode(7) and
 * fromCode(0) give the same result.
 */
package com.cyridor.common.data.vehicle.state;

import java.util.HashMap;

public enum AvailabilityStatus {
    NONE(0),
    FREE(1),
    BUSY(2),
    AWAY(3);

    int code;

    AvailabilityStatus(int code) {
        this.code = code;
    }

    private static final HashMap<Integer, AvailabilityStatus> codeToValue = new HashMap<Integer, AvailabilityStatus>();

    static {
        for (AvailabilityStatus s : values())
            codeToValue.put(s.code, s);
    }

    public static AvailabilityStatus fromCode(int code) {
        AvailabilityStatus v = codeToValue.get(code);
        if (v != null) return v;
        return NONE;
    }


    public int getCode() {
        return code;
    }

}
