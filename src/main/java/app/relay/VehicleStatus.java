/*
 * Two vehicle states, each with a fixed string such as vehicle:free returned by getValue.
 */
package app.relay;

public enum VehicleStatus {
    VEHICLE_FREE("vehicle:free"),
    VEHICLE_NOTFREE("vehicle:not_free");
    private final String value;

    VehicleStatus(final String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
