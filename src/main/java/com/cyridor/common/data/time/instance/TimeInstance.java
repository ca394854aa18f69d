/*
 * Immutable point in time held as epoch milliseconds. It is built from millis, whole seconds or an
 * ISO string parsed by IsoDates, and its arithmetic returns new instances.
 */
package com.cyridor.common.data.time.instance;

import java.text.ParseException;

import app.datetime.IsoDates;

public class TimeInstance {
    /**
     * Bounds for isValid, and both are exclusive, so a value of exactly 0 counts as invalid.
     */
    static final long MAX_VALID = 4102444800000L;
    static final long MIN_VALID = 0L;
    public final long millis;

    public TimeInstance(long millisSince1970) {
        millis = millisSince1970;
    }
    public TimeInstance() {
        millis = 0;
    }

    public long getTime(){
        return this.millis;
    }

    public static TimeInstance fromMillis(long millisSince1970) {
        return new TimeInstance(millisSince1970);
    }

    /**
     * An unparsable string yields the zero instance, which isValid rejects, so callers can detect
     * the failure that way.
     */
    public static TimeInstance fromISO(String isoTimestamp){
        try{
            return new TimeInstance(IsoDates.parse(isoTimestamp));
        }catch (final ParseException ex){
            return new TimeInstance();
        }
    }

    /**
     * Multiplying by 1000L widens to long before the multiply, so large second counts do not
     * overflow int.
     */
    public static TimeInstance fromSeconds(int secondsSince1970) {
        return new TimeInstance(secondsSince1970*1000L);
    }

    public long getMillis() {
        return this.millis;
    }

    public int getSeconds() {
        return asSeconds(this.millis);
    }

    /**
     * Integer division truncates toward zero before narrowing to int, e.g. 1999 ms gives 1.
     */
    public static int asSeconds(long millis) {
        return (int) (millis / 1000);
    }

    /**
     * The fraction is cut at the millisecond, e.g. 1.2345 seconds adds 1234 ms.
     */
    public TimeInstance addSeconds(double seconds) {
        return new TimeInstance(millis + (long) (seconds * 1000.0));
    }
    public TimeInstance addSeconds(int seconds) {
        return new TimeInstance(millis + (long) seconds*1000L);
    }
    public TimeInstance addMillis(long millis) {
        return new TimeInstance(this.millis + millis);
    }

    public boolean isValid() {
        return this.millis > MIN_VALID && this.millis < MAX_VALID;
    }

    public String toString() {
        return IsoDates.format(this.millis);
    }
}
