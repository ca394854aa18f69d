package com.cyridor.common.data.time.period;

/** The "custom" period; the code gives it no members of its own. */
public class CustomLocalTimePeriod extends LocalTimePeriod {
}
