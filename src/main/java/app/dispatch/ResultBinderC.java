/*
 * Binds ResultListenerC handlers to SummaryRecord events: the Invoker passed to Dispatcher
 * forwards each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.records.SummaryRecord;

public class ResultBinderC extends Dispatcher<ResultListenerC, SummaryRecord> {

    public ResultBinderC() {
        super(new Invoker<ResultListenerC, SummaryRecord>() {
            @Override
            public void invoke(ResultListenerC handler, Object sourceRef, SummaryRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
