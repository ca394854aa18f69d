package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.IsRecord;

/**
 * Pairs ZeroArgHandlerA with IsRecord payloads; the invoker only forwards each call.
 */
public class ZeroArgBinderA extends Dispatcher<ZeroArgHandlerA, IsRecord> {

    public ZeroArgBinderA() {
        super(new Invoker<ZeroArgHandlerA, IsRecord>() {
            @Override
            public void invoke(ZeroArgHandlerA handler, Object source, IsRecord payload) {
                // Passes source and payload to the handler unchanged and in order.
                handler.dispatch(source, payload);
            }
        });
    }
}
