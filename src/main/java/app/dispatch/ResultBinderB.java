/*
 * Binds ResultListenerB handlers to TotalsRecord events: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.TotalsRecord;

public class ResultBinderB extends Dispatcher<ResultListenerB, TotalsRecord> {

    public ResultBinderB() {
        super(new Invoker<ResultListenerB, TotalsRecord>() {
            @Override
            public void invoke(ResultListenerB handler, Object sourceRef, TotalsRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
