package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.V3Record;

/**
 * Pairs StateListenerA with V3Record payloads; the invoker only forwards each call.
 */
public class StateBinderA extends Dispatcher<StateListenerA, V3Record> {

    public StateBinderA() {
        super(new Invoker<StateListenerA, V3Record>() {
            @Override
            public void invoke(StateListenerA handler, Object sourceRef, V3Record eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
