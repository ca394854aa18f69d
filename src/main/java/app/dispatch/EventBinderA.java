package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.ActionRequestPin;

/**
 * Pairs EventListenerA with ActionRequestPin payloads; the invoker only forwards each call.
 */
public class EventBinderA extends Dispatcher<EventListenerA, ActionRequestPin> {

    public EventBinderA() {
        super(new Invoker<EventListenerA, ActionRequestPin>() {
            @Override
            public void invoke(EventListenerA handler, Object sourceRef, ActionRequestPin eventObj) {
                // Forwards sourceRef and eventObj unchanged, so the listener sees exactly what was
                // dispatched.
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
