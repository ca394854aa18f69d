/*
 * Feeds TripTracker server answers built from JSON strings and checks the merged booking map and
 * the per-stop list rebuilt against a three-stop line. load must come before rebuildStops, and the
 * stop list reflects the bookings held at that point. Each stop has boarding and alighting head
 * counts and an arrival time derived from the run's departure.
 */
package app.trips;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import fensavex.IndexedRoute;
import json.JsonObject2;

/** A run's bookings as the server sends them, merged and turned into the stops of the line. */
public class TripTrackerTest {
    /**
     * The line's three stops each carry two numbers after the stop id; the third stop's 1500 added
     * to the run's 28800 s departure gives 30300 s, the 08:25 the first test expects.
     */
    static final IndexedRoute LINE = new IndexedRoute(new JsonObject2(
            "{\"id\":4,\"type\":1,\"name\":\"Airport line\",\"num\":4,\"data\":{\"stops\":[[901,0,0],[902,600,600],[903,1500,1500]]}}"));

    static String booking(long id, int status, int heads, int from, int to) {
        return "{\"id\":" + id + ",\"cid\":100,\"hcnt\":" + heads + ",\"status\":" + status
                + ",\"run\":{\"id\":51,\"lid\":4,\"date\":20261217,\"si\":0}"
                + ",\"stops\":{\"from\":{\"nid\":" + from + ",\"si\":0,\"dts\":0},\"to\":{\"nid\":" + to + ",\"si\":0,\"dts\":0}}"
                + ",\"client\":{\"name\":\"P" + id + "\"},\"data\":{}}";
    }

    /**
     * Wraps the bookings in a server answer whose ts becomes the tracker's timestamp.
     */
    static JsonObject2 answer(long ts, String... bookings) {
        return new JsonObject2("{\"ts\":" + ts + ",\"run\":{\"id\":51,\"line\":4,\"date\":20261217,\"date_si\":0,"
                + "\"departure\":28800,\"count_total\":3,\"count_max\":40,\"ts\":1},\"bs\":[" + String.join(",", bookings) + "]}");
    }

    @Test
    public void stopsFollowTheLineAndCountHeadsOnAndOff() throws Exception {
        TripTracker trip = new TripTracker(51);
        // Booking 1 brings one head from 902 to 903 and booking 2 brings two from 901 to 903, so
        // 901 boards 2, 902 boards 1 and 903 sets down 3.
        trip.load(answer(10, booking(1, 1, 1, 902, 903), booking(2, 1, 2, 901, 903)));
        trip.rebuildStops(LINE);
        assertEquals(3, trip.stops.size());
        assertEquals(901, trip.stops.get(0).stop.stopId);
        assertEquals(2, trip.stops.get(0).upCount);
        assertEquals(1, trip.stops.get(1).upCount);
        assertEquals(3, trip.stops.get(2).downCount);
        assertEquals("08:25", trip.stops.get(2).arrivalTime);
        // the run leaves at 08:00 on its day (yyyymmdd)
        assertEquals(new java.util.GregorianCalendar(2026, java.util.Calendar.DECEMBER, 17, 8, 0).getTimeInMillis(), trip.startTime);
    }

    @Test
    public void aLaterAnswerMergesBookingsAndDropsCancelledOnes() throws Exception {
        TripTracker trip = new TripTracker(51);
        trip.load(answer(10, booking(1, 1, 2, 901, 903), booking(2, 1, 1, 902, 903)));
        // Booking 1 returns with status 3 and leaves the map, booking 2 stays although the second
        // answer omits it, and booking 3 is added.
        trip.load(answer(20, booking(1, 3, 2, 901, 903), booking(3, 1, 1, 901, 902)));
        assertEquals(java.util.Set.of(2L, 3L), trip.bookings.keySet());
        assertEquals(20, trip.timestamp);
        trip.rebuildStops(LINE);
        // Only booking 3 now boards at 901, with one head.
        assertEquals(1, trip.stops.get(0).upCount);
    }

    @Test
    public void aBookingOnAndOffAtOneStopCountsOnce() throws Exception {
        TripTracker trip = new TripTracker(51);
        // Two heads board and alight at 902, so only that stop appears and the booking is listed
        // once among its boarding ids.
        trip.load(answer(10, booking(1, 1, 2, 902, 902)));
        trip.rebuildStops(LINE);
        assertEquals(1, trip.stops.size());
        assertEquals(2, trip.stops.get(0).upCount);
        assertEquals(2, trip.stops.get(0).downCount);
        assertEquals(1, trip.stops.get(0).upIds.size());
    }
}
