/*
 * Snapshot of one fix: position, accuracy and a provider code, with distances from it computed in
 * meters by Location.distanceBetween.
 */
package app.geo;

import android.location.Location;

import app.dispatch3.GeoPoint;

public class LastFix 
{
	private GeoPoint	position;
	private int		provider;
	private float 		accuracy;
	
	public LastFix()
	{
		super();
		this.position = new GeoPoint();
		this.provider = 0;
		this.accuracy = 0f;
	}
	
	public float distanceTo(GeoPoint dest) {	
		float[] result = new float[1];

		computeDistance(dest, result);

		return result[0];
	}

	/**
	 * results needs at least one element; index 0 receives the distance, and a longer array also
	 * receives the bearings.
	 */
	public void computeDistance(GeoPoint dest, float[] results) {
		Location.distanceBetween(this.position.lat, this.position.lon, dest.lat, dest.lon, results);
	}
	

	
	public GeoPoint getPosition()
	{
		return this.position;
	}
	public LastFix(Location location)
	{
		super();
		this.position = new GeoPoint();
		
    	if (location != null)
		{
    		this.position.lat = location.getLatitude();
			this.position.lon = location.getLongitude();
			this.accuracy = location.getAccuracy();
			this.provider = 0;
			// Provider codes: 1 for gps, 2 for network, 0 for any other or null provider and for a
			// null location.
			if (location.getProvider() != null)
			{
				if ("gps".equals(location.getProvider()))
				{
					this.provider = 1;
				} else if ("network".equals(location.getProvider())) 
				{
					this.provider = 2;				
				}
			}							
		}

	}	
}
