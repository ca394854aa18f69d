package com.cyridor.common.data.workshift;

/**
 * One past shift of the vehicle as the server lists it: the shift's ids, time window and
 * driving/job statistics.
 */
public class VehicleShiftTrace {
    public WorkShiftInfo shift_info = new WorkShiftInfo();
}
