/*
 * Listener type for service events that carry a device connection.
 */
package app.events;

import com.cyridor.dongle.service.DeviceConnection;

public interface ServiceEventListener extends EventListener<DeviceConnection> {
}
