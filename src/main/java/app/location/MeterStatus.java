/*
 * Current meter state and the time it was recorded; a new instance starts VACANT with time 0.
 */
package app.location;

import resources.Strings;

public class MeterStatus {
    private MeterState status = MeterState.VACANT;
    private long time;

    public MeterState getStatus() {
        return status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStatus(MeterState status) {
        this.status = status;
    }

    public enum MeterState {
        /**
         * Each state stores an int code taken from the Strings resources.
         */
        VACANT(Strings.meterVacant), HIRED(Strings.meterHired), TIMEOFF(Strings.meterTimeOff), OFF_DUTY(Strings.meterOffDuty), DISABLED(Strings.meterDisabled);

        private final int code;

        MeterState(int code) {
            this.code = code;
        }
    }
}
