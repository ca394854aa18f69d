package com.cyridor.common.data.config;

/**
 * How a driver checks in to a zone ("zone_check_in" of the app config): seconds allowed to reach
 * a zone checked in to from outside, and meters from the zone within which check-in is allowed;
 * 0 turns either off.
 */
public class ZoneCheckInRules {
    public int time_to_enter = 0;
    public int distance_limit = 0;
}
