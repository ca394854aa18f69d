/*
 * Base class that keeps the latest gps and network fixes, picks one as the best location and
 * pushes it to registered listeners, while subclasses supply provider start, stop and enabled
 * checks. Provider updates start when a listener is first added and stop when the last one is
 * removed. The best location is never null: it begins as a placeholder with provider "none",
 * holding the given coordinates or (0,0).
 */
package app.geo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.dispatch3.GeoPoint;

public abstract class LocationSource {
	
	private List<UpdateListener> listeners = new ArrayList<UpdateListener>();

	protected Context context;

	private Location gpsLocation = null;
	private Location networkLocation = null;
	private Location bestLocation = null;
	/**
	 * 2 until a fix is selected, then 0 or 1; resetLocation leaves it unchanged.
	 */
	private int accuracyLevel = 2;
	private boolean started = false;

	
	public interface UpdateListener {
		public void onLocationChanged(Location location);
		public void onProviderStatusChanged();
	}
	
	public LocationSource(Context ctx, GeoPoint loc) {
		super();
		this.context = ctx;
		
		this.bestLocation = new Location("none");
		if (loc != null) {
			this.bestLocation.setLatitude(loc.lat);
			this.bestLocation.setLongitude(loc.lon);
		}
		
		selectBestLocation();
	}

	protected abstract boolean startProviderUpdates();
	protected abstract void stopProviderUpdates();
	public abstract boolean isProviderEnabled();
	
	

	
	private void notifyListeners() {
		Iterator<UpdateListener> it = listeners.iterator();
		while (it.hasNext())
		{
			UpdateListener listener = it.next();
			listener.onLocationChanged(this.bestLocation);
		}
	}	

	protected void notifyProviderChanged() {
		Iterator<UpdateListener> it = listeners.iterator();
		while (it.hasNext())
		{
			UpdateListener listener = it.next();
			listener.onProviderStatusChanged();
		}
	}
	
	private void setGpsLocation(Location loc) {
		this.gpsLocation = loc;
	}

	private void setNetworkLocation(Location loc) {
		this.networkLocation = loc;
	}	

	private void setBestLocation(Location loc) {
		if (loc != null) {
			this.bestLocation = loc;
			int level = 1;
			if (loc.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				level = 1;

			} else if (loc.hasAccuracy()) {
				// Example: a gps fix with 12 m accuracy gives 0 and one with 80 m gives 1; network
				// fixes and fixes without accuracy give 1.
				if (loc.getAccuracy() < 50f) {
					level = 0;
				} else {
					level = 1;
				}
			}
			this.accuracyLevel = level;
			
			// Listeners are told on every selection, even when the same fix is chosen again.
			notifyListeners();
		}
	}
	
	private void startIfNeeded() {
		if (!started) {
			started = startProviderUpdates();
		}
	}
	
	private void stop() {
		stopProviderUpdates();
		started = false;
	}
	
	public void addListener(UpdateListener listener) {
		// Duplicates are ignored, and a start is attempted only when a listener is actually added.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
			startIfNeeded();
		}
	}
	
	public void resetLocation() {
		// Only the best fix is cleared; the stored gps and network fixes remain, so the next
		// onNewLocation chooses from them again.
		this.bestLocation = new Location("none");
		notifyListeners();
	}
	
	public int getAccuracyLevel() {
		return this.accuracyLevel;
	}

	public Location getLocation() {
		return this.bestLocation;
	}

	public Location getLastLocation() {
		return getLocation();
	}

	/**
	 * False until a provider has delivered a fix, and again after resetLocation.
	 */
	public boolean hasValidLocation() {
		return !"none".equals(this.bestLocation.getProvider());
	}
	
	public void removeListener(UpdateListener listener) {
		this.listeners.remove(listener);
		if (this.listeners.isEmpty()) {
			stop();
		}
	}
	
	
	
	public void onNewLocation(Location loc) {
		if (loc != null) {
			if (!loc.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				setGpsLocation(loc);
		
			} else {
				setNetworkLocation(loc);
			}
			
			selectBestLocation();	
		}
	}
	
	protected void selectBestLocation() {
		Location gps, net;
		
		gps = gpsLocation;
		net = networkLocation;
		
		if ((gps != null) && (net != null)) {
			// prefer GPS unless the network fix is at least 120 s newer
			long dt = (net.getTime() - gps.getTime()) / 1000L;
			if (dt < 120L) {
				setBestLocation(gps);
			} else {
				setBestLocation(net);
			}
		} else if (gps != null) {
			setBestLocation(gps);
		} else if (net != null) {
			setBestLocation(net);
		}
	}
	
}
