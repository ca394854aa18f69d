/*
 * Binds ZeroArgHandlerB handlers to StandardTaxFile payloads: the Invoker given to Dispatcher
 * hands each call's source and payload, unchanged, to the handler's dispatch method.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.StandardTaxFile;

public class ZeroArgBinderB extends Dispatcher<ZeroArgHandlerB, StandardTaxFile> {

    public ZeroArgBinderB() {
        super(new Invoker<ZeroArgHandlerB, StandardTaxFile>() {
            @Override
            public void invoke(ZeroArgHandlerB handler, Object source, StandardTaxFile payload) {
                handler.dispatch(source, payload);
            }
        });
    }
}
