/*
 * Parses a JSON route description into a frequency value and a list of lines. Each line holds its
 * dated days keyed by date and its runs in array order, read from the nested "days" and "runs"
 * arrays. findLine scans the lines in order to find one by id.
 */
package app.trips;

import fensavex.TripDate;
import fensavex.TripRecord;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteLines {
    public int frequency;
    public ArrayList<Line2> lines = new ArrayList<>();

    public RouteLines(JsonObject2 j) throws JsonException {
        load(j);
    }

    /**
     * Appends to the existing list instead of replacing it, so a second load on the same object
     * keeps the lines from the first.
     */
    public void load(JsonObject2 j) throws JsonException {
        JsonArray routeLines = j.getArray("lines");
        for (int i = 0; i < routeLines.length(); i++) {
            lines.add(new Line2(routeLines.getObject(i)));
        }
        frequency = j.getInt("f");
    }

    /**
     * Linear scan; returns the first line whose id matches, or null when none does.
     */
    public Line2 findLine(int lid) {
        for (Line2 l : lines) {
            if (l.lineId == lid) {
                return l;
            }
        }
        return null;
    }

    public static class Line2 {
        public int lineId;
        public HashMap<Integer, TripDate> days = new HashMap<>();
        public ArrayList<TripRecord> runs = new ArrayList<>();

        public Line2(JsonObject2 j) throws JsonException {
            lineId = j.getInt("lid");
            JsonArray routeDays = j.getArray("days");
            for (int i = 0; i < routeDays.length(); i++) {
                TripDate d = new TripDate(routeDays.getObject(i));
                // Days sharing a date overwrite one another, so the last entry for a date is the
                // one kept.
                days.put(d.date, d);
            }
            JsonArray routeRuns = j.getArray("runs");
            for (int i = 0; i < routeRuns.length(); i++) {
                runs.add(new TripRecord(routeRuns.getObject(i)));
            }
        }
    }
}
