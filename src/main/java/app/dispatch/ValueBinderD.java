/*
 * Binds ValueListenerD handlers to LargeBufferRecord events: the Invoker given to Dispatcher hands
 * each call's source and payload, unchanged, to the listener's dispatch method.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.LargeBufferRecord;

public class ValueBinderD extends Dispatcher<ValueListenerD, LargeBufferRecord> {

    public ValueBinderD() {
        super(new Invoker<ValueListenerD, LargeBufferRecord>() {
            @Override
            public void invoke(ValueListenerD handler, Object sourceRef, LargeBufferRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
