/*
 * Binds StateListenerB handlers to PrinterError events: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.printer.errors.PrinterError;
import app.notify.Dispatcher;
import app.notify.Invoker;

public class StateBinderB extends Dispatcher<StateListenerB, PrinterError> {

    public StateBinderB() {
        super(new Invoker<StateListenerB, PrinterError>() {
            @Override
            public void invoke(StateListenerB handler, Object sourceRef, PrinterError eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
