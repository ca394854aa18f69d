/*
 * Second-resolution counterpart of TimeInstance that stores an int count of epoch seconds.
 * Millisecond inputs are divided down and truncated, and getMillis and toString scale back up with
 * a long multiply.
 */
package com.cyridor.common.data.time.instance;

import java.text.ParseException;

import app.datetime.IsoDates;

public class TimeInstanceSec {
    /**
     * Equals Integer.MAX_VALUE, so isValid rejects only that exact value and non-positive ones.
     */
    static final long MAX_VALID = 2147483647L;
    static final long MIN_VALID = 0L;
    private final int seconds;

    public TimeInstanceSec(int secondsSince1970) {
        seconds = secondsSince1970;
    }
    public TimeInstanceSec() {
        seconds = 0;
    }

    /**
     * Truncates toward zero, so 1999 ms becomes 1 second and the sub-second part is lost.
     */
    public static TimeInstanceSec fromMillis(long timeSince1970) {
        return new TimeInstanceSec((int) (timeSince1970/1000));
    }
    /**
     * A parse failure gives zero seconds, which isValid rejects.
     */
    public static TimeInstanceSec fromISO(String isoTimestamp){
        try{
            return TimeInstanceSec.fromMillis(IsoDates.parse(isoTimestamp));
        }catch (final ParseException ex){
            return new TimeInstanceSec();
        }
    }

    public static TimeInstanceSec fromSeconds(int secondsSince1970) {
        return new TimeInstanceSec(secondsSince1970);
    }

    public long getMillis() {
        return this.seconds*1000L;
    }

    public int getSeconds () { return seconds; }

    /**
     * The fractional part is dropped, so adding 2.9 adds 2 seconds.
     */
    public TimeInstanceSec addSeconds(double seconds) {
        return addSeconds((int) seconds);
    }
    public TimeInstanceSec addSeconds(int seconds) {
        return new TimeInstanceSec(this.seconds + seconds);
    }

    public boolean isValid() {
        return this.seconds > MIN_VALID && this.seconds < MAX_VALID;
    }

    public String toString() {
        return IsoDates.format(seconds*1000L);
    }
}
