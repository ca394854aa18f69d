/*
 * Subscribes an EventForwarderListener to the bus and owns the allowed-name set it checks; the set
 * starts empty, so nothing is forwarded until names are added.
 */
package analytics.bridge;

import java.util.HashSet;
import java.util.Set;

import connector.EventHub.EventSink;
import eventbus.EventBus2;

public final class EventForwarder {
    EventSink sink;

    private EventForwarderListener listener;

    private EventBus2 bus;

    Set<String> allowedEvents;

    public EventForwarder(EventBus2 bus, EventSink sink) {
        this.sink = sink;
        this.bus = bus;
        this.listener = new EventForwarderListener(this);
        this.bus.addListener(this.listener);
        this.allowedEvents = new HashSet<String>();
    }
}
