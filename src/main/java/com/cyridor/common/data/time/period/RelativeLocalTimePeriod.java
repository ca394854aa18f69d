package com.cyridor.common.data.time.period;

/** The "relative" period; the code gives it no members of its own. */
public class RelativeLocalTimePeriod extends LocalTimePeriod {
}
