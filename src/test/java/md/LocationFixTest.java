/*
 * Wraps a platform Location in LocationFix and reads it back through the PositionFix interface.
 * The source is taken from the provider name, and each measured value is paired with a flag that
 * says whether it was set.
 */
package md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import accuracy.LocationFix.LocationSource;
import accuracy.PositionFix;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationFixTest {

    /**
     * Sets latitude, longitude and speed but never bearing, so hasSpeed is true and hasBearing is
     * false.
     */
    private static PositionFix fix(String provider) {
        Location location = new Location(provider);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setSpeed(8.5f);
        return new LocationFix(location);
    }

    @Test
    public void sourceFollowsTheProvider() {
        assertEquals(LocationSource.GPS, fix(LocationManager.GPS_PROVIDER).getSource());
        assertEquals(LocationSource.NET, fix(LocationManager.NETWORK_PROVIDER).getSource());
        // "fused" is neither the GPS nor the network provider, so it maps to UNKNOWN.
        assertEquals(LocationSource.UNKNOWN, fix("fused").getSource());
    }

    @Test
    public void measuredValuesComeWithTheirFlags() {
        PositionFix fix = fix(LocationManager.GPS_PROVIDER);

        assertEquals(52.52, fix.getLatitude(), 1e-9);
        assertTrue(fix.hasSpeed());
        // A delta of 0 demands the exact float that was set.
        assertEquals(8.5f, fix.getSpeed(), 0f);
        assertFalse(fix.hasBearing());
    }
}
