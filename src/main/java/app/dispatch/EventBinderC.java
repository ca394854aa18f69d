/*
 * Binds EventListenerC handlers to RecordA events: the Invoker passed to Dispatcher forwards each
 * call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.records.RecordA;

public class EventBinderC extends Dispatcher<EventListenerC, RecordA> {

    public EventBinderC() {
        super(new Invoker<EventListenerC, RecordA>() {
            @Override
            public void invoke(EventListenerC handler, Object sourceRef, RecordA eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
