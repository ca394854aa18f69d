/*
 * Callback that receives a device connection when a service event occurs.
 */
package app.events;

import com.cyridor.dongle.service.DeviceConnection;

public interface ServiceCallback {
	public void onServiceEvent(DeviceConnection driverConnection);
}
