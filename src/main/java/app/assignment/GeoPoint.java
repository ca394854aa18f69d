/*
 * Mutable pair of double coordinates, x and y.
 */
package app.assignment;

public class GeoPoint {
	public double x;
	public double y;

	public GeoPoint(){

	}

	public GeoPoint(double x, double y){
		this.x = x;
		this.y = y;
	}

}
