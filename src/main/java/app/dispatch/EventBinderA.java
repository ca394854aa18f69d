package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.SgTaxRecord;

/**
 * Pairs EventListenerA with SgTaxRecord payloads; the invoker only forwards each call.
 */
public class EventBinderA extends Dispatcher<EventListenerA, SgTaxRecord> {

    public EventBinderA() {
        super(new Invoker<EventListenerA, SgTaxRecord>() {
            @Override
            public void invoke(EventListenerA handler, Object sourceRef, SgTaxRecord eventObj) {
                // Forwards sourceRef and eventObj unchanged, so the listener sees exactly what was
                // dispatched.
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
