/*
 * Binds StateListenerD handlers to BufferRecord events: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.BufferRecord;

public class StateBinderD extends Dispatcher<StateListenerD, BufferRecord> {

    public StateBinderD() {
        super(new Invoker<StateListenerD, BufferRecord>() {
            @Override
            public void invoke(StateListenerD handler, Object sourceRef, BufferRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
