/*
 * Enumerates the service kinds, each with a fixed integer code read through getCode.
 */
package com.cyridor.common.data.service;

public enum ServiceName {
    PRIVATE_HIRE(1),
    BUS_ON_DEMAND(2),
    RIDE_SHARE(3),
    FLEX_BUS(4)
    ;

    private final int code;

    ServiceName(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
