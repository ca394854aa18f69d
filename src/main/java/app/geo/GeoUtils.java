/*
 * Static location helpers: the distance in meters between two GeoPoints via the platform's
 * Location.distanceBetween, and an Address reduced to one string from its first lines.
 */
package app.geo;

import android.location.Address;
import android.location.Location;

import app.dispatch3.GeoPoint;

public class GeoUtils
{
	static public double distanceMeters(GeoPoint a, GeoPoint b)
	{
		float[] results = new float[1];
		results[0] = 0;
		Location.distanceBetween(a.lat, a.lon, b.lat, b.lon, results);
		return results[0];
	}
	
	static public String joinAddressLines(Address address,String delimiter)
	{
		String joined = "";
		
		if (address != null)
		{
			int i;
			int lastLine = 1;
			
			// at most the first two address lines
			if (lastLine >= address.getMaxAddressLineIndex())
			{
				lastLine = address.getMaxAddressLineIndex();
			}
			
			for (i=0;i<=lastLine;i++)
			{
				String line = address.getAddressLine(i);				
				if ((joined.length() > 0)&&(line.length() > 0))
				{
					joined += delimiter;
				}
				joined += line;
			}
		}
		return joined;
	}
	
}
