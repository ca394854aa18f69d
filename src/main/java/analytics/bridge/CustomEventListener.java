/*
 * Turns bus events into sink messages: a null or "crash" category and any name EventNames rejects
 * are dropped, and the rest are sent under code 3 as name, timestamp and the untouched extras.
 */
package analytics.bridge;

import android.os.Bundle;

import eventbus.EventBus2;

final class CustomEventListener implements EventBus2.EventBusListener {
    private final CustomEventForwarder owner;

    public CustomEventListener(CustomEventForwarder ownerI) {
        this.owner = ownerI;
    }

    @Override
    public final void onEvent(String orgCat, String eventName, Bundle extra, long timestampMillis) {
        // A null category is dropped the same way as a crash.
        if (orgCat != null && !orgCat.equals("crash")) {     // crash events are not forwarded
            if (EventNames.isForwardable(eventName) == false) {
                return;
            }
            Bundle val = new Bundle();
            val.putString("name", eventName);
            val.putLong("timestampInMillis", timestampMillis);
            val.putBundle("params", extra);
            this.owner.sink.send(3, val);
        }
    }
}
