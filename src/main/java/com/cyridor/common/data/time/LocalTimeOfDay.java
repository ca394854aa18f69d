/*
 * Immutable seconds-since-midnight wrapper whose toString formats through LocalTime, so 3600
 * prints 01:00 and values outside 0 to 86399 throw.
 */
package com.cyridor.common.data.time;

import java.time.LocalTime;

public class LocalTimeOfDay {
    public final int seconds;

    public LocalTimeOfDay()
    {
        seconds = 0;
    }

    public String toString()
    {
        return LocalTime.ofSecondOfDay(seconds).toString();
    }

    public LocalTimeOfDay(int seconds)
    {
        this.seconds = seconds;
    }
}
