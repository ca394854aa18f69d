/*
 * Mutable record of one driver's shift: start, finish, driver, shift ids, a jobs window and an
 * optional hours-of-service notice.
 */
package com.cyridor.common.data.workshift;

import com.cyridor.common.data.time.TimeWindow;
import com.cyridor.common.data.workshift.hoursofservice.HoursOfServiceNotice;

public class DriverShift {
    public long start=0;
    public long finish=0;
    public long driver=0;
    public int work_shift_id=0;
    public String shift_id="";
    public TimeWindow jobs_window = new TimeWindow();
    public HoursOfServiceNotice hos;

    /**
     * Builds a new DriverShift. The window goes into a new TimeWindow, and the notice goes through
     * HoursOfServiceNotice.copy, which keeps null as null. shift itself must not be null, since
     * its fields are read directly.
     */
    public static DriverShift copy(DriverShift shift) {
        DriverShift n = new DriverShift();
        n.start = shift.start;
        n.finish = shift.finish;
        n.driver = shift.driver;
        n.shift_id = shift.shift_id;
        n.work_shift_id = shift.work_shift_id;
        n.jobs_window = new TimeWindow(shift.jobs_window);
        n.hos = HoursOfServiceNotice.copy(shift.hos);
        return n;
    }
}
