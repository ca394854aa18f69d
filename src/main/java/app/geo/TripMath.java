package app.geo;

import app.dispatch3.GeoPoint;
import app.dispatch3.MicroPoint;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GlobalPosition;

public class TripMath 
{

	/**
	 * x is km/50 clamped to [0, 1], and y = 2x - x² rises from 0 to 1 over 0..50 km. The factor
	 * falls from 1.6 to 1.15. For example, 10 km gives y 0.36, factor 1.438, and 14380 m.
	 */
	public static float routeDistanceFactor(float mD)
	{		
		// mD is meters here
		float afD = mD / 1000;
		
		// x will give the slope of the factor
		float x = afD / 50;
		
		// clamp to [0, 1]
		if (x > 1.0F) 	x = 1.0F;		
		if (x < 0.0F)	x = 0.0F;		
		
		float y = (-1.0F * x * x) + (2.0F * x) ;
		
		float axF = 1.6F;
		float aiF = 1.15F;
		
		// this is the factor: it changes as distance increases.
		// the longer the drives the difference between the great-circle-drivedistance and the actualdistance becomes reduced.
		float fac = (1.0F - y)*axF + y*aiF;
		
		// multiply gcd by factor
		afD = afD*fac;
		
		mD = afD * 1000;

		return mD;
	}
	
	/**
	 * Returns seconds: the route km divided by a speed of 20..75 km/h, times 3600. For example, 10
	 * km gives 14.38 km / 39.8 km/h, about 1301 s.
	 */
	public static float routeSpeedFactor(float mD)
	{		
		float routeKm, speedKmh, hours;
		
		// mD is meters here
		float afD = mD / 1000;
		
		// x will give the slope of the factor
		float x = afD / 50;
		
		// clamp to [0, 1]
		if (x > 1.0F) 	x = 1.0F;		
		if (x < 0.0F)	x = 0.0F;		
		
		float y = (-1.0F * x * x) + (2.0F * x) ;
				
		float axF = 1.6F;
		float aiF = 1.15F;
	
		// this is the factor for distance: it changes as distance increases.
		float fac = (1.0F - y)*axF + y*aiF;
		
		// multiply gcd by factor
		routeKm = afD*fac;				
		
		// divide by the speed at that distance.. linear
		speedKmh = 20.0F + y*55.0F;
			
		hours =  (routeKm)/speedKmh;
					
		return hours * 3600;
	}
	
	/**
	 * The result is the seconds value from routeSpeedFactor.
	 */
	public static float estimateSpeed(GeoPoint a,GeoPoint b)
	{
		return routeSpeedFactor((float)TripMath.greatCircleDistance(a, b));
	}
	
	public static double greatCircleDistance(GeoPoint a, GeoPoint b)
	{
		return new GeodeticCalculator().calculateGeodeticMeasurement(Ellipsoid.WGS84, new GlobalPosition(a.lat,a.lon,0.0), new GlobalPosition(b.lat,b.lon,0.0)).getPointToPointDistance();
	}
	
	// haversine distance in meters
	public static double haversineDistance(GeoPoint a, GeoPoint b)
	{
		double dLat = Math.toRadians(b.lat - a.lat);
		// The sign of dLon does not matter, because only its squared sine is used.
		double dLon = Math.toRadians(a.lon - b.lon);

		double lata = Math.toRadians(a.lat);
		double latb = Math.toRadians(b.lat);
		
		double sinHalfLat = Math.sin(dLat / 2);
		double sinHalfLon = Math.sin(dLon / 2);
		double cosLatA = Math.cos(lata);
		double cosLatB = Math.cos(latb);
		double h = sinHalfLat * sinHalfLat + sinHalfLon * sinHalfLon * cosLatA * cosLatB;
		double angle = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
		
		// 6.371E06 is the mean Earth radius in meters.
		return angle * 6.371E06;
	}
	
	// haversine distance in meters for scaled integer coordinates
	public static double haversineDistanceScaled(MicroPoint a, MicroPoint b)
	{
		// Each coordinate times SCALE is passed to toRadians, so the product is taken as degrees.
		double dLat = Math.toRadians(MicroPoint.SCALE * (b.lat - a.lat));
		double dLon = Math.toRadians(MicroPoint.SCALE * (a.lon - b.lon));

		double lata = Math.toRadians(MicroPoint.SCALE * a.lat);
		double latb = Math.toRadians(MicroPoint.SCALE * b.lat);
		
		double sinHalfLat = Math.sin(dLat / 2);
		double sinHalfLon = Math.sin(dLon / 2);
		double cosLatA = Math.cos(lata);
		double cosLatB = Math.cos(latb);
		double h = sinHalfLat * sinHalfLat + sinHalfLon * sinHalfLon * cosLatA * cosLatB;
		double angle = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
		
		return angle * 6.371E06;
	}
	
}
