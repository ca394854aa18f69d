/*
 * Mutable description of the meter: plate, driver name, version, serial, a time and a map of extra
 * string fields.
 */
package app.location;

import java.util.HashMap;
import java.util.Map;

public final class MeterInfo {
    final Map<String, String> extras = new HashMap<>();
    private long time;
    private String plate;
    private String driverName;
    private String version;
    private String serial;

    public MeterInfo(String plate, String driverName, String version, String serial) {
        this.plate = plate;
        this.driverName = driverName;
        this.version = version;
        this.serial = serial;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    /**
     * The no-argument form fills all four strings with empty strings rather than null; time stays
     * 0 until setTime is called.
     */
    public MeterInfo() {
        this("", "", "", "");
    }
}
