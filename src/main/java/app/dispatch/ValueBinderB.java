/*
 * Binds ValueListenerB handlers to CounterFile events: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.CounterFile;

public class ValueBinderB extends Dispatcher<ValueListenerB, CounterFile> {

    public ValueBinderB() {
        super(new Invoker<ValueListenerB, CounterFile>() {
            @Override
            public void invoke(ValueListenerB handler, Object sourceRef, CounterFile eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
