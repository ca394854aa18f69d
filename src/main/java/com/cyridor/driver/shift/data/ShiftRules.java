/*
 * Plain data holder for shift-rule flags and integer limits, with no behaviour of its own.
 */
package com.cyridor.driver.shift.data;

public class ShiftRules {
    public boolean active;
    public boolean end_shift_after_max_dur;
    public int max_dur_alert1;
    public int max_dur_alert2;
    public int max_dur_alert3;
    public int max_total_dur;
    public int min_post_break;
}
