/*
 * Parses zone summaries from JSON into ZoneAvailability and checks the zone id, the slot time and
 * constraints, and whether the zone is available at a given time.
 */
package zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import json.JsonObject2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A zone summary's "zft" entry as the zone queue store reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoneAvailabilityTest {

    @Test
    public void slotOpensAtItsTimeInMilliseconds() {
        ZoneAvailability za = new ZoneAvailability(new JsonObject2(
                "{\"zid\": 12, \"slots\": [{\"ts\": 1000, \"seats\": 4, \"cons\": {\"wc\": 1, \"sct\": [3, 5]}}]}"));

        assertEquals(12, za.getZoneId());
        ZoneAvailability.Slot slot = za.getSlots().iterator().next();
        // The slot's ts of 1000 is read as seconds and kept as 1000 × 1000 = 1,000,000 ms.
        assertEquals(1000000L, slot.time);
        assertEquals(1, slot.constraints.wheelchairs);
        assertTrue(slot.constraints.storeCtids.contains(5));
        // At exactly the slot time the zone is not yet available; one millisecond later it is.
        assertFalse(za.isAvailableAt(1000000L));
        assertTrue(za.isAvailableAt(1000001L));
    }

    @Test
    public void entryWithoutSlotsIsEmpty() {
        ZoneAvailability za = new ZoneAvailability(new JsonObject2("{\"zid\": 3}"));

        assertTrue(za.isEmpty());
        // With no slots, not even the largest possible time counts as available.
        assertFalse(za.isAvailableAt(Long.MAX_VALUE));
    }
}
