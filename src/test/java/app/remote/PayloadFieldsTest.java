/*
 * Checks the helpers that write device details and GPS position into a request's JSON, running
 * under Robolectric with a fixed fake device. Both tests show that missing values are written as
 * explicit JSON nulls rather than left out.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import device.SystemInfo;
import device.Version;
import json.JsonObject2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import session.SessionInfo;

/** The device and position fields every reader request carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayloadFieldsTest {

    /**
     * Model, manufacturer and description answer null so the model field's null case is exercised;
     * isAtLeast is true for any version.
     */
    private static final SystemInfo PHONE = new SystemInfo() {
        @Override public String getApiLevel() { return "35"; }
        @Override public String getDeviceDescription() { return null; }
        @Override public boolean isAtLeast(Version version) { return true; }
        @Override public String getModel() { return null; }
        @Override public String getManufacturer() { return null; }
        @Override public String getProductDevice() { return "husky"; }
        @Override public String getLocaleString() { return "sv_SE"; }
    };

    @Test
    public void deviceFieldsAreWrittenAndAnUnknownModelStaysAsNull() {
        JsonObject2 json = new JsonObject2();
        PayloadFieldsKt.putDeviceInfo(json, PHONE);

        assertEquals("ANDROID", json.getString("DEVICE_PLATFORM"));
        assertEquals("husky", json.getString("DEVICE_NAME"));
        assertEquals("sv_SE", json.getString("APP_LANGUAGE"));
        // The key must be present and hold an explicit JSON null, not be left out.
        assertTrue(json.has("DEVICE_MODEL"));
        assertTrue(json.isNull("DEVICE_MODEL"));
    }

    @Test
    public void positionIsWrittenAndAMissingOneIsNull() {
        JsonObject2 json = new JsonObject2();
        // The latitude read back is the constructor's second argument, 59.33, which pins down the
        // argument order.
        PayloadFieldsKt.putGpsCoordinates(json, new SessionInfo(18.07, 59.33, 12.5));
        assertEquals(59.33, json.getJsonObject("gpsCoordinates").getDouble("latitude"), 0.0);

        // Writing null over the existing position replaces it with an explicit null under the same
        // key.
        PayloadFieldsKt.putGpsCoordinates(json, null);
        assertTrue(json.has("gpsCoordinates"));
        assertTrue(json.isNull("gpsCoordinates"));
    }
}
