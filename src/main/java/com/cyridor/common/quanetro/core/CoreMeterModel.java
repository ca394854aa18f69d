package com.cyridor.common.quanetro.core;

/**
 * A fare model fed with movement: distance (scaled by 1000) and time (millis) per period.
 */
public interface CoreMeterModel {
    void consume(long distance, long time, long timestamp);

    CoreMeterState getState();
}
