/*
 * Adds only a constructor to Dispatcher, so all other behavior is inherited; the anonymous Invoker
 * built there hands each source and ActionUnrecognized event to StateListenerA.dispatch without
 * change.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.ActionUnrecognized;

/**
 * Pairs StateListenerA with ActionUnrecognized payloads; the invoker only forwards each call.
 */
public class StateBinderA extends Dispatcher<StateListenerA, ActionUnrecognized> {

    public StateBinderA() {
        super(new Invoker<StateListenerA, ActionUnrecognized>() {
            @Override
            public void invoke(StateListenerA handler, Object sourceRef, ActionUnrecognized eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
