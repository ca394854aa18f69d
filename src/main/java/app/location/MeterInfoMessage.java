/*
 * A METER_INFO message wrapping one MeterInfo.
 */
package app.location;

public class MeterInfoMessage extends Message2 {
    private MeterInfo info;

    public MeterInfoMessage(MeterInfo info) {
        super(MessageType.METER_INFO);
        this.info = info;
    }
}
