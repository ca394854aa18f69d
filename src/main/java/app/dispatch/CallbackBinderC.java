/*
 * Binds CallbackListenerB handlers to BinaryBlockFile events: the Invoker passed to Dispatcher
 * forwards each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.BinaryBlockFile;

public class CallbackBinderC extends Dispatcher<CallbackListenerB, BinaryBlockFile> {

    public CallbackBinderC() {
        super(new Invoker<CallbackListenerB, BinaryBlockFile>() {
            @Override
            public void invoke(CallbackListenerB handler, Object sourceRef, BinaryBlockFile eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
