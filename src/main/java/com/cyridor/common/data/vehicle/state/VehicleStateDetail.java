/*
 * Gives each vehicle state detail a fixed integer code and maps codes back to constants; a static
 * table filled from values() when the class loads serves fromCode.
 */
package com.cyridor.common.data.vehicle.state;

import java.util.HashMap;

public enum VehicleStateDetail {
    NONE(0),
    FREE(1),
    BUSY(2),
    AWAY(3),
    WAITING(4),
    CALL_OUT(5);

    int code;

    VehicleStateDetail(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private static final HashMap<Integer, VehicleStateDetail> codeToValue = new HashMap<Integer, VehicleStateDetail>();

    static {
        for (VehicleStateDetail value : values()) {
            codeToValue.put(value.code, value);
        }
    }

    public static VehicleStateDetail fromCode(int code) {
        VehicleStateDetail stateMode = codeToValue.get(code);

        // Any unknown code, for example 9 or -1, yields NONE instead of null.
        return stateMode == null ? NONE : stateMode;
    }

}
