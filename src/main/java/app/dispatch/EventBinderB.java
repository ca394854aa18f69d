/*
 * Binds EventListenerB handlers to IdentityLayout events: the Invoker passed to Dispatcher
 * forwards each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.IdentityLayout;

public class EventBinderB extends Dispatcher<EventListenerB, IdentityLayout> {

    public EventBinderB() {
        super(new Invoker<EventListenerB, IdentityLayout>() {
            @Override
            public void invoke(EventListenerB handler, Object sourceRef, IdentityLayout eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
