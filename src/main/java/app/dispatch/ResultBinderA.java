/*
 * Binds ResultListenerA handlers to TaxTableRecord events: the Invoker given to Dispatcher hands
 * each call's source and payload, unchanged, to the listener's dispatch method.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.TaxTableRecord;

public class ResultBinderA extends Dispatcher<ResultListenerA, TaxTableRecord> {

    public ResultBinderA() {
        super(new Invoker<ResultListenerA, TaxTableRecord>() {
            @Override
            public void invoke(ResultListenerA handler, Object sourceRef, TaxTableRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
