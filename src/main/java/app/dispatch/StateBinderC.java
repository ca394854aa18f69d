/*
 * Binds StateListenerC handlers to ChecksumRecord events: the Invoker passed to Dispatcher
 * forwards each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.records.ChecksumRecord;

public class StateBinderC extends Dispatcher<StateListenerC, ChecksumRecord> {

    public StateBinderC() {
        super(new Invoker<StateListenerC, ChecksumRecord>() {
            @Override
            public void invoke(StateListenerC handler, Object sourceRef, ChecksumRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
