/*
 * Color strings for the pickup and dropoff map pins.
 */
package com.cyridor.common.data.settings;

public class PinsSettings {
    public String pickup_color;
    public String dropoff_color;
}
