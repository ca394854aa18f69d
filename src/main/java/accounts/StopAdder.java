/*
 * Records the driver's current position as a stop on the active job. addStop reverse-geocodes the
 * last known location, takes the first address as the stop's name, and sends it as an away update.
 * The busy flag turns away overlapping calls. It is cleared on each callback path before onDone
 * runs.
 */
package accounts;

import android.location.Location;

import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResult;
import com.cyridor.geo.data.MapsProxyMeta;

import app.dispatch3.GeoPoint;
import app.dispatch3.Job;

import geocode.GeocodeCallback;

public class StopAdder {

	final DriverApp app;
	private boolean busy = false;
	
	public StopAdder(DriverApp app) {
		this.app = app;
	}
	
	public void addStop(final Runnable onDone) {
     	// A call made while another is in flight returns at once but still runs onDone, so callers
     	// always get their completion signal.
     	if (busy) {
     		onDone.run();
     		return;
     	}
     	
     	Location location = app.getLocationTracker().getLastLocation();
		
		final GeoPoint point = new GeoPoint(location.getLongitude(), location.getLatitude());
		// Without coordinates nothing is sent and busy is never set.
		if (!point.hasCoordinates()) {
			onDone.run();
			return;
		}
		
		// Set only after both early exits, so those paths can't leave it stuck true.
		busy = true;
		
     	MapsProxyMeta accid_meta = DriverApp.createMapsProxyMeta("job-add-stop", DriverApp.getInstance().getSessionManager().getSettings().mapsProxyId);
	
		DriverApp.getMapsService().reverseGeocode(point.lat, point.lon, accid_meta, new GeocodeCallback() {
			
			@Override
			public void onResult(MapsServiceResponse result) {
				if (result.results.size() > 0) {
					// Only the first geocode result is used; its formatted address becomes the
					// stop name.
					MapsServiceResult addr = result.results.get(0);
					
					com.cyridor.common.data.geo.Location location = new com.cyridor.common.data.geo.Location();
					location.coords = point;
					location.name = addr.formatted_address;
					
					Job activeJob = app.getJobController().getActiveJob();
					
					if (activeJob == null) {
						// no active job, ignore
						busy = false;
						onDone.run();
						return;
					}
					
					// busy stays true until the away update finishes, so taps during the send are
					// turned away too.
					app.getJobController().sendAwayUpdate(activeJob.jobId, location, -1, new Runnable() {
						
						@Override
						public void run() {
							busy = false;
							onDone.run();
							return;
						}
						
					});
					
				} else {
					busy = false;
					onDone.run();
					return;
				}
			}
			
			@Override
			public void onError(int errorCode, int id, String errorMessage) {
				busy = false;
				onDone.run();
				return;
			}
		});     	
	}
	
	public boolean isBusy() {
		return busy;
	}
}
