/*
 * Listener type for data events that carry a device connection.
 */
package app.events;

import com.cyridor.dongle.service.DeviceConnection;

public interface ServiceDataListener extends EventListener<DeviceConnection> {
}
