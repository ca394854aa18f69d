/*
 * A TRIP_INFO message wrapping one TripInfo, which getInfo returns as the same object.
 */
package app.location;

public class TripInfoMessage extends Message2 {
    private TripInfo info;

    public TripInfoMessage(TripInfo info) {
        super(MessageType.TRIP_INFO);
        this.info = info;
    }

    public TripInfo getInfo() {
        return info;
    }
}
