/*
 * Meter state: the current mode, movement and wait type, plus a total counter and one counter per
 * value of each enum. Each counter keeps fare, distance and time totals with first and last
 * timestamps. The constructor fills every enum map, so get on any enum value finds a counter.
 */
package com.cyridor.common.quanetro.core;

import java.util.EnumMap;

public class CoreMeterState
{
    public enum Mode {stop,wait,run,pause}
    public enum MovementType {none,traffic,moving}
    public enum WaitType {none,initial,free,paid}
    public static class CounterTimestamps {
        public long first;
        public long last;
    }
    public static class Counter {
        public CounterTimestamps timestamps = new CounterTimestamps();
        public long fare;
        public long distance;
        public long time;
        /**
         * last always becomes t, but first is set only while it is still 0. For example,
         * stampTime(100) then stampTime(250) gives first 100, last 250. A stamp of 0 leaves first
         * at 0, so the next nonzero stamp becomes first.
         */
        public void stampTime(long t) {
            timestamps.last = t;
            if (timestamps.first == 0) timestamps.first = t;
        }
    }

    public Mode mode;
    public MovementType movement;
    public WaitType wait_type;
    public Counter total_counter;
    public EnumMap<Mode, Counter> mode_counters;
    public EnumMap<MovementType, Counter> movement_counters;
    public EnumMap<WaitType, Counter> wait_counters;

    /**
     * Starts stopped, with no movement or wait type, and with all counters at zero.
     */
    public CoreMeterState() {
        mode=Mode.stop;
        movement=MovementType.none;
        wait_type=WaitType.none;
        total_counter=new Counter();
        mode_counters = new EnumMap<>(Mode.class);
        movement_counters = new EnumMap<>(MovementType.class);
        wait_counters = new EnumMap<>(WaitType.class);
        for(Mode m:Mode.values()) {
            mode_counters.put(m,new Counter());
        }
        for(MovementType m:MovementType.values()) {
            movement_counters.put(m,new Counter());
        }
        for(WaitType m:WaitType.values()) {
            wait_counters.put(m,new Counter());
        }
    }
}
