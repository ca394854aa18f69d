/*
 * Indexes zones by id in a map and by boundary in a quadtree, and finds the smallest-area zone
 * whose boundary contains a point given in scaled integer coordinates.
 */
package app.spatial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import app.assignment.GeoBounds;
import app.assignment.GeoPoint;
import app.assignment.GeoZone;

import app.dispatch3.MicroPoint;

public class SpatialIndex {
    QuadNode root;
    HashMap<Integer, GeoZone> entriesById = new HashMap<>();

    public SpatialIndex() {
        // The root spans longitude -200 to 200 and latitude -90 to 90; points outside it are never
        // found.
        this.root = new QuadNode(0, new GeoBounds(new GeoPoint(-200, -90), new GeoPoint(200, 90)));
    }

    public void add(GeoZone zone) {
        // A repeated id is ignored, so the first zone added under it stays.
        if (!entriesById.containsKey(zone.id)) {
            entriesById.put(zone.id, zone);
            this.root.insert(new IndexEntry(zone.id, zone.boundary));
        }
    }

    public void clear() {
        entriesById.clear();
        this.root.clear();
    }

    public Collection<GeoZone> getAll() {
        ArrayList<GeoZone> list = new ArrayList<>();
        for (GeoZone z : entriesById.values()) {
            list.add(z);
        }
        return list;
    }

    public GeoZone get(int id) {
        return entriesById.get(id);
    }

    // Returns the zone with the smallest area that contains the point, or null
    public GeoZone nearest(MicroPoint p) {
        Vector<IndexEntry> res = new Vector<>();
        double divisor = MicroPoint.SCALE;
        // Dividing by SCALE turns the stored integer lon and lat into degrees for the tree.
        this.root.query(new GeoPoint(p.lon / divisor, p.lat / divisor), res);
        if (!res.isEmpty()) {
            GeoZone ret = entriesById.get(res.get(0).id);
            for (int i = 1; i < res.size(); i++) {
                GeoZone zone = entriesById.get(res.get(i).id);
                // Strict less-than keeps the earlier match when areas are equal.
                if (zone != null && zone.boundary.getArea() < ret.boundary.getArea()) {
                    ret = zone;
                }
            }
            return ret;
        }
        return null;
    }
}
