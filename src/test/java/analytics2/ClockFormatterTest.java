/*
 * Tests the analytics timestamp formatters under Robolectric: the plain formatter writes UTC, and
 * the expiring cache keeps the zone it first formatted with until its five-minute lifetime ends.
 * Tests change the default zone, so it is reset after each one.
 */
package analytics2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.time.Duration;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockFormatterTest {

    /**
     * Captured when the test instance is made, before any test changes the default zone.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void timestampsAreUtc() {
        assertEquals("2024-03-01T09:05:07.250Z", TimestampFormatter.Companion.create().format(1709283907250L));
    }

    @Test
    public void deviceZoneChangeShowsOnceTheCachedFormatterExpires() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        ExpiringCache cache = new ExpiringCache(5, java.util.concurrent.TimeUnit.MINUTES);
        assertEquals("2024-03-01T10:05:07.250+0100", cache.format(1709283907250L));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        assertEquals("2024-03-01T10:05:07.250+0100", cache.format(1709283907250L));
        // Reaching five minutes expires the cached formatter, so the next call picks up GMT+03:00
        // and shows 12:05.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertEquals("2024-03-01T12:05:07.250+0300", cache.format(1709283907250L));
    }
}
