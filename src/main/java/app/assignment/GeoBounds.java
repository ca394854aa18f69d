/*
 * Axis-aligned rectangle held as a min and a max corner, used to test whether a point lies inside
 * it and whether two rectangles overlap.
 */
package app.assignment;

public class GeoBounds {
	public GeoPoint min;
	public GeoPoint max;

	public GeoBounds(){

	}

	public GeoBounds(GeoPoint min, GeoPoint max){
		setCorners(min, max);
	}

	public boolean contains(GeoPoint point){
		return ( point.y>= min.y)&&(point.x>=min.x)&&(point.y<=max.y)&&(point.x<=max.x);
	}

	/**
	 * Both tests are inclusive, so rectangles that only touch along an edge or a corner still
	 * count as intersecting.
	 */
	public boolean intersects(GeoBounds bounds){
		return !((max.x < bounds.min.x) || (min.x > bounds.max.x) ||
				(max.y < bounds.min.y) || (min.y > bounds.max.y));
	}

	public void setFromRect(double x, double y, double w, double h){
		min = new GeoPoint(x, y);
		max = new GeoPoint(x+w, y+h);
	}

	public void setCorners(GeoPoint boundsMin, GeoPoint boundsMax) {
		this.min = boundsMin;
		this.max = boundsMax;
	}
}
