/*
 * Binds ValueListenerA handlers to ExtraRecord events: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.records.ExtraRecord;

public class ValueBinderA extends Dispatcher<ValueListenerA, ExtraRecord> {

    public ValueBinderA() {
        super(new Invoker<ValueListenerA, ExtraRecord>() {
            @Override
            public void invoke(ValueListenerA handler, Object sourceRef, ExtraRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
