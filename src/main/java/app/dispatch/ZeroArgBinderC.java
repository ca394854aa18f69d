/*
 * Binds ZeroArgHandlerC handlers to NullLayout payloads: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the handler's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.NullLayout;

public class ZeroArgBinderC extends Dispatcher<ZeroArgHandlerC, NullLayout> {

    public ZeroArgBinderC() {
        super(new Invoker<ZeroArgHandlerC, NullLayout>() {
            @Override
            public void invoke(ZeroArgHandlerC handler, Object source, NullLayout payload) {
                handler.dispatch(source, payload);
            }
        });
    }
}
