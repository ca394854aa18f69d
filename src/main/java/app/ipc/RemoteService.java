/*
 * Declares what a bound service offers clients: property lookup, session start and stop, and
 * status reports keyed by a query and three UUIDs. It also lists devices through a listener and
 * cancels requests or timers by token or id.
 */
package app.ipc;

import com.cyridor.dongle.service.DongleDevice;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.events.EventListener;
import app.events.ServiceCallback;

public interface RemoteService {
    Map<String, String> fetchProperties(String methodName, String paramValue);

    void startSession(String query, UUID uuidA, UUID uuidB, UUID uuidC, ServiceCallback serviceCallback);

    void stopSession(String query, UUID uuidA, UUID uuidB, UUID uuidC, ServiceCallback serviceCallback);

    void submitStatus(String query, UUID uuidA, UUID uuidB, UUID uuidC, boolean flag, long id);

    void fetchItems(long timestamp, EventListener<List<DongleDevice>> listener);

    void cancelRequest(String cancellationToken);

    List<String> listNames();

    void cancelTimer(long id);
}
