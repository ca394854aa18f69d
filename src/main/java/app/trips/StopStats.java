/*
 * Accumulates pickup and drop-off figures for one route stop: the ids of the bookings that start
 * or end there and the head counts they add. It also carries a formatted arrival time and an
 * optional schedule place. Instances sort by the stop's index in the route.
 */
package app.trips;

import app.dispatch3.Place;
import app.throttle.TimeFormats;

import fensavex.Booking;
import fensavex.RouteInfo;

import java.util.ArrayList;

public class StopStats implements Comparable<StopStats> {
    public RouteInfo.RouteStop stop;

    // ids of bookings picked up at this stop
    public ArrayList<Long> upIds = new ArrayList<>();

    // ids of bookings dropped off at this stop
    public ArrayList<Long> downIds = new ArrayList<>();

    public Place schedule = null;

    public int upCount = 0;
    public int downCount = 0;
    public String arrivalTime = "";

    public StopStats(RouteInfo.RouteStop s) {
        stop = s;
    }

    /**
     * A booking whose start and end are both this stop lands in both lists; the counts grow by the
     * booking's hcnt rather than by 1.
     */
    public void addRecord(Booking b) {
        if (stop.stopId == b.stops.from.nodeId) {
            upIds.add(b.id);
            upCount += b.hcnt;
        }
        if (stop.stopId == b.stops.to.nodeId) {
            downIds.add(b.id);
            downCount += b.hcnt;
        }
    }

    @Override
    public int compareTo(StopStats s) {
        // Ascending by route index, so a stop at index 2 sorts before one at index 5.
        return stop.index - s.stop.index;
    }

    public void setArrivalTime(int departure) {
        // stop.start is divided by 1000 before it is added to departure; departure 28800 with
        // start 900000 gives 29700 before formatting.
        this.arrivalTime = TimeFormats.formatHourMinute(departure + (stop.start / 1000));
    }

    public void setSchedule(Place node) {
        this.schedule = node;
    }
}
