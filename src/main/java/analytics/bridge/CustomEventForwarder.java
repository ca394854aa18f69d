/*
 * Registers a CustomEventListener on the bus at construction, so forwarding to the package-visible
 * sink starts as soon as the object exists.
 */
package analytics.bridge;

import connector.EventHub.EventSink;
import eventbus.EventBus2;

public final class CustomEventForwarder{
    EventSink sink;

    private EventBus2 bus;

    private CustomEventListener listener;

    public CustomEventForwarder(EventBus2 bus, EventSink sink) {
        this.sink = sink;
        this.bus = bus;
        this.listener = new CustomEventListener(this);
        this.bus.addListener(this.listener);
    }
}
