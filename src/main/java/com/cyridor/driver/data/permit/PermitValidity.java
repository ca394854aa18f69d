/*
 * Turns a start and end time into a validity rule. Start and end are put in order first, and
 * whether they were given reversed flips each case's result. A start of zero or less counts as
 * open, as does an end of Integer.MAX_VALUE. Equality compares the type and the times array, so
 * rules built from equivalent input match.
 */
package com.cyridor.driver.data.permit;

import java.util.Arrays;

public class PermitValidity {

    public enum ValidityType {
        ALWAYS,
        NEVER,
        BEFORE,
        AFTER,
        BETWEEN,
        OUTSIDE
    }

    public ValidityType type;
    public int[] validityTimes;

    /**
     * Because of varargs, a call with no times stores an empty array rather than null, which is
     * what ALWAYS and NEVER results carry.
     */
    public PermitValidity(ValidityType type, int... times) {
        this.type = type;
        this.validityTimes = times;
    }

    public static PermitValidity getValidityForBlockTimes(
            int start, int end) {

        // Reversed input is swapped so the checks below always see start <= end, and the flag
        // remembers the reversal to choose the opposite type.
        boolean isInverted = start > end;
        if (isInverted) {
            int temp = start;
            start = end;
            end = temp;
        }

        // Any non-positive start counts as open, but only exactly Integer.MAX_VALUE counts as an
        // open end.
        boolean isStartTimeZero = start <= 0;
        boolean isEndTimeMax = end == Integer.MAX_VALUE;

        // start and end identical
        if (start == end) {
            if (isInverted) {
                return new PermitValidity(ValidityType.NEVER);
            } else {
                return new PermitValidity(ValidityType.ALWAYS);
            }
        }

        // both times open
        if (isStartTimeZero && isEndTimeMax) {
            // Example: 0 to MAX_VALUE gives NEVER, while MAX_VALUE to 0 swaps to the same range
            // and gives ALWAYS.
            if (isInverted) {
                return new PermitValidity(ValidityType.ALWAYS);
            } else {
                return new PermitValidity(ValidityType.NEVER);
            }
        }

        // start time open
        if (isStartTimeZero && !isEndTimeMax) {
            if (isInverted) {
                // Example: start 0, end 500 gives AFTER 500; start 500, end 0 swaps to 0..500 and
                // gives BEFORE 500.
                return new PermitValidity(ValidityType.BEFORE, end);
            } else {
                return new PermitValidity(ValidityType.AFTER, end);
            }
        }

        // end time open
        if (!isStartTimeZero && isEndTimeMax) {
            if (isInverted) {
                // Example: start 500, end MAX_VALUE gives BEFORE 500; MAX_VALUE to 500 swaps and
                // gives AFTER 500.
                return new PermitValidity(ValidityType.AFTER, start);
            } else {
                return new PermitValidity(ValidityType.BEFORE, start);
            }
        }

        // both times set
        if (!isStartTimeZero && !isEndTimeMax) {
            if (isInverted) {
                // Example: 800 to 300 swaps to 300..800 and gives BETWEEN 300 800; 300 to 800
                // gives OUTSIDE 300 800.
                return new PermitValidity(ValidityType.BETWEEN, start, end);
            } else {
                return new PermitValidity(ValidityType.OUTSIDE, start, end);
            }
        }

        // invalid combination
        throw new IllegalStateException("This should never happen.");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PermitValidity) {
            PermitValidity vto = (PermitValidity) o;
            // Types must be equal and the arrays must hold the same values in the same order. Any
            // other object falls to Object.equals, which is identity and so false here.
            return vto.type.equals(this.type)
                    && Arrays.equals(vto.validityTimes, this.validityTimes);
        }

        return super.equals(o);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Object.toString uses the overridden hash 42, so output reads like
        // "[...PermitValidity@2a] BETWEEN [ 300 800 ]", or ends "[null]" when the times array is
        // null.
        sb.append("[" + super.toString() + "]");
        sb.append(" " + (this.type != null ? this.type.name() : "") + " [");
        if (this.validityTimes != null) {
            for (int validityTime : this.validityTimes) {
                sb.append(" " + Integer.toString(validityTime));
            }
            sb.append(" ]");
        } else {
            sb.append("null]");
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Every instance gets the same hash, which keeps hashCode consistent with equals whatever
        // the type and times.
        return 42;
    }
}
