/*
 * Listener type for state events that carry a device connection.
 */
package app.events;

import com.cyridor.dongle.service.DeviceConnection;

public interface ServiceStateListener extends EventListener<DeviceConnection> {
}
