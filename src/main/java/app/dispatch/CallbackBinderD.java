/*
 * Binds CallbackListenerC handlers to SignatureRecord events: the Invoker given to Dispatcher
 * hands each call's source and payload, unchanged, to the listener's dispatch method.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.records.SignatureRecord;

public class CallbackBinderD extends Dispatcher<CallbackListenerC, SignatureRecord> {

    public CallbackBinderD() {
        super(new Invoker<CallbackListenerC, SignatureRecord>() {
            @Override
            public void invoke(CallbackListenerC handler, Object sourceRef, SignatureRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
