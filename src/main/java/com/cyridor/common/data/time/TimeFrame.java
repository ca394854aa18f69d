/*
 * Mutable start and end pair of long values, with no check on their order.
 */
package com.cyridor.common.data.time;

public class TimeFrame {
    public long start;
    public long end;
}
