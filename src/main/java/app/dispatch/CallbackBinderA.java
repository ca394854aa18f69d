package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.FlagFile;

/**
 * Pairs CallbackListenerD with FlagFile payloads, not CallbackListenerA; the invoker only
 * forwards.
 */
public class CallbackBinderA extends Dispatcher<CallbackListenerD, FlagFile> {

    public CallbackBinderA() {
        super(new Invoker<CallbackListenerD, FlagFile>() {
            @Override
            public void invoke(CallbackListenerD handler, Object sourceRef, FlagFile eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
