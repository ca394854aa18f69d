/*
 * A METER_STATUS message wrapping one MeterStatus, which getStatus returns as the same object.
 */
package app.location;

public class MeterStatusMessage extends Message2 {
    private MeterStatus status;


    public MeterStatusMessage(MeterStatus status) {
        super(MessageType.METER_STATUS);
        this.status = status;
    }

    public MeterStatus getStatus() {
        return status;
    }
}
