/*
 * Binds EventListenerE handlers to LimitLayout events: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.LimitLayout;

public class EventBinderE extends Dispatcher<EventListenerE, LimitLayout> {

    public EventBinderE() {
        super(new Invoker<EventListenerE, LimitLayout>() {
            @Override
            public void invoke(EventListenerE handler, Object sourceRef, LimitLayout eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
