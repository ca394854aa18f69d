/*
 * Binds EventListenerD handlers to EmptyRecordFile events: the Invoker given to Dispatcher hands
 * each call's source and payload, unchanged, to the listener's dispatch method.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.EmptyRecordFile;

public class EventBinderD extends Dispatcher<EventListenerD, EmptyRecordFile> {

    public EventBinderD() {
        super(new Invoker<EventListenerD, EmptyRecordFile>() {
            @Override
            public void invoke(EventListenerD handler, Object sourceRef, EmptyRecordFile eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
