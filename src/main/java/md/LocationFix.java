/*
 * Adapts an Android Location to PositionFix. Each getter reads straight from the wrapped Location,
 * and getSource maps the provider name to a LocationSource.
 */
package md;

import android.location.Location;
import android.location.LocationManager;

import accuracy.LocationFix.LocationSource;
import accuracy.PositionFix;

public class LocationFix implements PositionFix
{

	/**
	 * This field is never null-checked, so a null Location makes every getter throw.
	 */
	final Location location;


	public LocationFix(Location location)
	{

		this.location = location;
	}

	@Override public long getTime()
	{

		return location.getTime();
	}

	@Override public float getSpeed()
	{

		return location.getSpeed();
	}

	@Override public float getAccuracy()
	{

		return location.getAccuracy();
	}

	@Override public float getBearing()
	{

		return location.getBearing();
	}

	@Override public boolean hasBearing()
	{

		return location.hasBearing();
	}

	@Override public double getLatitude()
	{

		return location.getLatitude();
	}

	@Override public boolean hasSpeed()
	{

		return location.hasSpeed();
	}

	@Override public double getLongitude()
	{

		return location.getLongitude();
	}

	@Override public boolean hasAccuracy()
	{

		return location.hasAccuracy();
	}

	@Override public LocationSource getSource()
	{

		// Only the GPS and network provider names are recognised; a null provider or any other
		// name yields UNKNOWN.
		String provider = location.getProvider();
		if (provider != null)
		{
			if (LocationManager.GPS_PROVIDER.equals(provider))
				return LocationSource.GPS;
			else if (LocationManager.NETWORK_PROVIDER.equals(provider))
				return LocationSource.NET;
		}

		return LocationSource.UNKNOWN;
	}
}
