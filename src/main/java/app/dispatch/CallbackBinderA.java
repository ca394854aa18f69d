package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.FlagRecord;

/**
 * Pairs CallbackListenerD with FlagRecord payloads, not CallbackListenerA; the invoker only
 * forwards.
 */
public class CallbackBinderA extends Dispatcher<CallbackListenerD, FlagRecord> {

    public CallbackBinderA() {
        super(new Invoker<CallbackListenerD, FlagRecord>() {
            @Override
            public void invoke(CallbackListenerD handler, Object sourceRef, FlagRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
