/*
 * Feeds LocationSource with fixes from the platform LocationManager's gps and network providers.
 * The manager is obtained lazily, and only once fine-location permission is granted; until then
 * each operation returns false or does nothing, and every call retries. On first obtaining it, the
 * last known fix of each provider seeds the best-location choice. The LocationListener callbacks
 * then pass each new fix to onNewLocation and report provider enable or disable to the base
 * class's listeners.
 */
package app.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import app.dispatch3.GeoPoint;

public class GpsLocationSource extends LocationSource implements  LocationListener {
	private LocationManager locationManager;

	public GpsLocationSource(Context ctx, GeoPoint location) {
		super(ctx, location);
		this.locationManager = null;
		ensureLocationManager();
	}
	
	private void loadLastKnownLocations() {
		if (this.locationManager == null) {
			return;
		}
		// Get last known locations from managed list
		List<String> mgdList;
		mgdList = locationManager.getProviders(false);
		Iterator<String> it = mgdList.iterator();
		while (it.hasNext()) {
			String name = it.next();			
			if (LocationManager.GPS_PROVIDER.equals(name)) {
				onNewLocation(locationManager.getLastKnownLocation(name));			
			} else if (LocationManager.NETWORK_PROVIDER.equals(name)) {
				onNewLocation(locationManager.getLastKnownLocation(name));
			}
		}	
		selectBestLocation();

	}
	
	private boolean ensureLocationManager() {
		if (this.locationManager != null) {
			return true;
		}
		
		// Any result other than 0 (granted) leaves the manager null, so the next call checks the
		// permission again.
		if (this.context.checkPermission("android.permission.ACCESS_FINE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid()) != 0) {
			return false;
		}			
		
		this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
		
		loadLastKnownLocations();

		return true;
	}

	
	@Override
	public boolean isProviderEnabled() {
		if (!ensureLocationManager()) {
			return false;
		}
		try {
			// Reports only the gps provider, though updates are also taken from network.
			return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception e) {			
			e.printStackTrace();
			return false;
		}
	}
	
	

	@Override
	protected boolean startProviderUpdates() {
		if (!ensureLocationManager()) {
			return false;
		}		

		List<String> mgdList;
		boolean started;

		started = false;
		mgdList =  locationManager.getProviders(false);		
		Iterator<String> it = mgdList.iterator();
		
		while (it.hasNext()) {
			String name = it.next();
			if ((LocationManager.GPS_PROVIDER.equals(name)) || (LocationManager.NETWORK_PROVIDER.equals(name))) {				
				// At most one update per 1000 ms, with no minimum movement required.
				locationManager.requestLocationUpdates(name,1000,0,this);
				started = true;
			}		
		}
		// False when neither provider exists, so the base class stays unstarted and retries when
		// another listener is added.
		return started;

	}
	
	@Override
	protected void stopProviderUpdates() {
		if (this.locationManager == null) {
			return;
		}
		this.locationManager.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		onNewLocation(loc);
	}

	@Override
	public void onProviderDisabled(String provider) {
		notifyProviderChanged();
	}

	@Override
	public void onProviderEnabled(String provider) {
		notifyProviderChanged();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
