/*
 * Binds ResultListenerD handlers to DateFlagFile events: the Invoker passed to Dispatcher forwards
 * each call's source and payload unchanged to the listener's dispatch.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.DateFlagFile;

public class ResultBinderD extends Dispatcher<ResultListenerD, DateFlagFile> {

    public ResultBinderD() {
        super(new Invoker<ResultListenerD, DateFlagFile>() {
            @Override
            public void invoke(ResultListenerD handler, Object sourceRef, DateFlagFile eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
