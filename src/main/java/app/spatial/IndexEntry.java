/*
 * Pairs an id with a polygon shape, the unit the quadtree stores.
 */
package app.spatial;

import app.assignment.GeoPolygon;

public class IndexEntry {
    public int id;
    public GeoPolygon shape;

    public IndexEntry() {
    }

    public IndexEntry(int id, GeoPolygon shape) {
        this.id = id;
        this.shape = shape;
    }
}
