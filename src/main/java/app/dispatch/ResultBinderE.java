/*
 * Binds ResultListenerE handlers to FiscalStatusRecord events: the Invoker given to Dispatcher
 * hands each call's source and payload, unchanged, to the listener's dispatch method.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.FiscalStatusRecord;

public class ResultBinderE extends Dispatcher<ResultListenerE, FiscalStatusRecord> {

    public ResultBinderE() {
        super(new Invoker<ResultListenerE, FiscalStatusRecord>() {
            @Override
            public void invoke(ResultListenerE handler, Object sourceRef, FiscalStatusRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
