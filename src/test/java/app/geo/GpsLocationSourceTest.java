/*
 * Feeds simulated fixes through Robolectric's LocationManager shadow into a GpsLocationSource,
 * then watches what reaches its listener and its current location. The fix helper first advances
 * the main looper clock and stamps the fix with the new elapsed realtime. It then simulates the
 * fix and runs the looper, so delivery happens before the assertions.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Fixes from the device's providers, as the GPS watch receives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsLocationSourceTest {
    private LocationManager manager;
    private GpsLocationSource source;
    private final List<Location> received = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and both enabled providers are set up before the source is created, so
        // that it can receive GPS and network updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        source = new GpsLocationSource(app, null);
        source.addListener(new LocationSource.UpdateListener() {
            @Override
            public void onLocationChanged(Location location) {
                received.add(location);
            }

            @Override
            public void onProviderStatusChanged() {
            }
        });
    }

    private Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        location.setTime(time);
        location.setAccuracy(accuracy);
        // Updates are asked for at most once a second, so the clock moves on between fixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fix carries the advanced elapsed-realtime clock, so each one is stamped later than
        // the one before.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Runs the queued delivery on the main looper, so the listener has the fix before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    @Test
    public void aGpsFixReachesTheWatchAsAnAccurateLocation() {
        assertFalse(source.hasValidLocation());
        fix(LocationManager.GPS_PROVIDER, 1_000_000L, 10f);

        assertEquals(1, received.size());
        assertTrue(source.hasValidLocation());
        assertEquals(LocationManager.GPS_PROVIDER, source.getLocation().getProvider());
        // A GPS fix with 10 m accuracy gives accuracy level 0, against level 1 for the network fix
        // in the next test.
        assertEquals(0, source.getAccuracyLevel());
    }

    @Test
    public void aNetworkFixWinsOnlyWhenTwoMinutesNewerThanTheGpsFix() {
        Location gps = fix(LocationManager.GPS_PROVIDER, 1_000_000L, 10f);
        // 119 000 ms after the GPS fix is just under two minutes, so this network fix does not
        // replace it.
        fix(LocationManager.NETWORK_PROVIDER, 1_000_000L + 119_000L, 30f);
        assertEquals(LocationManager.GPS_PROVIDER, source.getLocation().getProvider());
        assertEquals(gps.getTime(), source.getLocation().getTime());

        // At exactly 120 000 ms newer, the network fix replaces the GPS one, so the two-minute
        // threshold is inclusive.
        fix(LocationManager.NETWORK_PROVIDER, 1_000_000L + 120_000L, 30f);
        assertEquals(LocationManager.NETWORK_PROVIDER, source.getLocation().getProvider());
        assertEquals(1, source.getAccuracyLevel());
    }
}
