package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.ActionDeclined;

/**
 * Pairs CallbackListenerA with ActionDeclined payloads; letters of binder and listener differ here.
 */
public class CallbackBinderB extends Dispatcher<CallbackListenerA, ActionDeclined> {

    public CallbackBinderB() {
        super(new Invoker<CallbackListenerA, ActionDeclined>() {
            @Override
            public void invoke(CallbackListenerA handler, Object sourceRef, ActionDeclined eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
