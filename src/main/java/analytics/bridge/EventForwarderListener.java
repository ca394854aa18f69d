/*
 * Forwards only actions found in the owner's allowed set, sending a bundle whose "events" entry is
 * EventNames.toEventsValue(action) to the sink under code 2.
 */
package analytics.bridge;

import android.os.Bundle;

import eventbus.EventBus2;

final class EventForwarderListener implements EventBus2.EventBusListener {
    private final EventForwarder owner;

    public EventForwarderListener(EventForwarder ownerI) {
        this.owner = ownerI;
    }

    @Override
    public final void onEvent(String orgCat, String action, Bundle extra, long timestampMillis) {
        // Category, extras and timestamp play no part; the action alone decides.
        if (this.owner.allowedEvents.contains(action) == false ) {
            return;
        }
        Bundle val = new Bundle();
        val.putString("events", EventNames.toEventsValue(action));
        this.owner.sink.send(2, val);
    }
}
