/*
 * Polygon built from a flat JSON array of coordinate pairs, scaled down by MicroPoint.SCALE.
 * Loading the boundary rebuilds the cached bounding box, area and vertex centroid, and the getters
 * return those cached values. containsPoint first checks the bounding box and then applies the
 * even-odd crossing rule.
 */
package app.assignment;

import org.slf4j.LoggerFactory;

import app.dispatch3.MicroPoint;
import json.JsonArray;
import json.JsonException;

public class GeoPolygon {

	private GeoPoint[] vertices = new GeoPoint[0];
	double area = 0;
	GeoBounds bounds = new GeoBounds();
	GeoPoint centroid = new GeoPoint();

	/**
	 * Fresh corner objects are created on each call. With no vertices the corners stay inverted,
	 * with min above max, so bounds.contains rejects every point.
	 */
	private void computeBounds(){
		bounds.min = new GeoPoint(200, 90);
		bounds.max = new GeoPoint(-200, -90);

		for(int i=0; i<vertices.length; ++i){
			if ( vertices[i].x < bounds.min.x){
				bounds.min.x = vertices[i].x;
			}

			if ( vertices[i].y < bounds.min.y){
				bounds.min.y = vertices[i].y;
			}

			if ( vertices[i].x > bounds.max.x){
				bounds.max.x = vertices[i].x;
			}

			if ( vertices[i].y > bounds.max.y){
				bounds.max.y = vertices[i].y;
			}

		}
	}

	/**
	 * Shoelace formula, with the sign dropped so the vertex order does not matter. For the square
	 * (0,0),(1,0),(1,1),(0,1) the terms are 0, 1, 1 and the wrap term 0, giving 2/2 = 1. Fewer
	 * than three vertices gives area 0.
	 */
	public double computeArea(){
		double newArea = 0;

		if ( vertices.length > 2 ){
			int i;
			int j = vertices.length - 1;
			for ( i =0 ; i< j; ++i){
				newArea += vertices[i].x * vertices[i+1].y - vertices[i+1].x * vertices[i].y;
			}
			newArea += vertices[ j ].x * vertices[ 0 ].y - vertices[ 0 ].x * vertices[ j ].y;
			newArea /= 2.0;

			if ( newArea < 0 ){
				newArea *= -1;
			}
		}
		area = newArea;
		// The centroid is the plain average of the vertices, not the area-weighted centre, and it
		// stays at (0,0) when there are no vertices.
		centroid = new GeoPoint(0, 0);
		int i ;
		if (vertices.length > 0 ){
			for ( i=0; i<vertices.length; ++i ){
				centroid.x += vertices[i].x;
				centroid.y += vertices[i].y;
			}
			centroid.x /= vertices.length;
			centroid.y /= vertices.length;
		}
		return area;
	}

	public boolean containsPoint(GeoPoint point){
		if ( bounds.contains(point)){
			double testx = point.x;
			double testy = point.y;

			int i;
			int j;
			int nvert = vertices.length;
			boolean c = false;
			j = nvert - 1;
			// even-odd rule: toggle for every edge crossed to the left of the point
			for ( i = 0; i< nvert; ++i) {
				// Counts only edges whose ends lie on opposite sides of the horizontal line
				// through the point. One end must be strictly below it and the other at or above
				// it, so a vertex lying exactly on the line is counted once.
				if ( (( vertices[i].y < testy) && ( vertices[j].y >= testy)) ||
						(( vertices[j].y < testy) && ( vertices[i].y >= testy))){
					// When both ends lie right of the point the crossing cannot be to its left, so
					// the division below is skipped.
					if ( vertices[i].x <= testx || vertices[j].x <= testx ) {
						// This is the x where the edge meets y = testy. The straddle test above
						// guarantees the two y values differ, so the divisor is never zero.
						if ( vertices[i].x + ( testy - vertices[i].y) /
								( vertices[j].y - vertices[i].y) * ( vertices[j].x - vertices[i].x) < testx) {
							c = !c;
						}
					}
				}
				j = i;
			}
			return c;

		} else {
			return false;
		}
	}

	public void setBoundary(JsonArray boundary_a) {
		try {
			if (boundary_a != null) {
				// Values are read as x,y pairs. An odd-length array drops its last value.
				vertices = new GeoPoint[boundary_a.length() / 2];

				for (int i = 0; i < vertices.length; i++) {
					GeoPoint point = new GeoPoint(boundary_a.getDouble(i * 2) / MicroPoint.SCALE, boundary_a.getDouble(i * 2 + 1) / MicroPoint.SCALE);
					vertices[i] = point;
				}

				computeBounds();
				computeArea();
				return;
			}
		} catch (JsonException e) {
			LoggerFactory.getLogger(getClass()).error("JSONException: " + e.toString());
		}

		// Reached on null input or a parse error. The vertices are cleared and the bounds
		// inverted, but computeArea is not called, so the area and centroid keep their earlier
		// values.
		vertices = new GeoPoint[0];
		computeBounds();
	}

	public double getArea(){
		return area;
	}

	public GeoBounds getBounds(){
		return bounds;
	}

	public GeoPoint getCentroid(){
		return centroid;
	}

	public final GeoPoint[] getVertices() {
		return vertices;
	}
}
