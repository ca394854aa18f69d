/*
 * Binds ValueListenerC handlers to ReadBlockLayout events: the Invoker given to Dispatcher hands
 * each call's source and payload, unchanged, to the listener's dispatch method.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.ReadBlockLayout;

public class ValueBinderC extends Dispatcher<ValueListenerC, ReadBlockLayout> {

    public ValueBinderC() {
        super(new Invoker<ValueListenerC, ReadBlockLayout>() {
            @Override
            public void invoke(ValueListenerC handler, Object sourceRef, ReadBlockLayout eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
