/*
 * A quadtree for point-in-polygon lookups: insert files an entry in every leaf whose bounds meet
 * the shape's bounding box, and query visits only nodes containing the point, then runs the exact
 * polygon test on leaf entries. A leaf that overflows splits into four children and hands its
 * entries down to them.
 */
package app.spatial;

import java.util.Vector;

import app.assignment.GeoBounds;
import app.assignment.GeoPoint;

public class QuadNode {

    /**
     * Null while the node is a leaf; set once by subdivide, after which items is null.
     */
    QuadNode[] children = null; // 4 quadrants once subdivided
    public GeoBounds bounds;
    Vector<IndexEntry> items = null;
    public int depth;

    public QuadNode(int depth, GeoBounds bounds){
        this.depth = depth;
        this.bounds = bounds;

    }

    /**
     * Halves the node in each direction; the second halves take w - hw and h - hh. For the root, w
     * = 400 and hh = 90, so b[1] starts at x = 0, y = -90 with width 200 and height 90.
     */
    private void subdivide() {
        GeoPoint min = bounds.min;
        GeoPoint max = bounds.max;
        double w = max.x - min.x;
        double h = max.y - min.y;
        double hw = w / 2;
        double hh = h / 2;

        GeoBounds[] b = new GeoBounds[4];
        b[0] = new GeoBounds();
        b[0].setFromRect(min.x, min.y, hw, hh);
        b[1] = new GeoBounds();
        b[1].setFromRect(min.x + hw, min.y, w - hw, hh);
        b[2] = new GeoBounds();
        b[2].setFromRect(min.x, min.y + hh, hw, h - hh);
        b[3] = new GeoBounds();
        b[3].setFromRect(min.x + hw, min.y + hh, w - hw, h - hh);

        this.children = new QuadNode[4];
        for (int i = 0; i < 4; i++) {
            this.children[i] = new QuadNode(this.depth + 1, b[i]);
        }
    }

    public int insert(IndexEntry entry) {
        // Only the shape's bounding box is tested, so an entry may land in leaves its polygon
        // never touches; query's containsPoint check filters those out.
        if (!this.bounds.intersects(entry.shape.getBounds())) {
            return 0;
        }

        if (this.children != null) {
            int count = 0;
            for (int i = 0; i < 4; i++) {
                count += this.children[i].insert(entry);
            }
            return count;
        }

        if (this.items == null) {
            this.items = new Vector<IndexEntry>();
        }
        this.items.add(entry);

        // Split the leaf once it holds more than 10 entries, down to depth 10
        if (this.items.size() > 10 && this.depth < 10) {
            this.subdivide();

            int count = 0;
            for (int q = 0; q < 4; q++) {
                for (int i = 0; i < this.items.size(); i++) {
                    count += this.children[q].insert(this.items.get(i));
                }
            }
            this.items.clear();
            this.items = null;
            return count;
        }

        return 1;
    }

    public void clear() {
        if (this.children != null) {
            for (int i = 0; i < 4; i++) {
                this.children[i].clear();
                this.children[i] = null;
            }
            this.children = null;
        } else if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
    }

    public void query(GeoPoint point, Vector<IndexEntry> ret) {
        // Prunes whole subtrees whose bounds miss the point.
        if (!this.bounds.contains(point)) {
            return;
        }

        if (this.children != null) {
            for (int i = 0; i < 4; i++) {
                this.children[i].query(point, ret);
            }
        } else if (this.items != null) {

            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).shape.containsPoint(point)) {
                    ret.add(this.items.get(i));
                }
            }
        }
    }
}
