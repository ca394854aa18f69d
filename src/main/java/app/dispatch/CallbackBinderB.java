package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.KtRecord;

/**
 * Pairs CallbackListenerA with KtRecord payloads; letters of binder and listener differ here.
 */
public class CallbackBinderB extends Dispatcher<CallbackListenerA, KtRecord> {

    public CallbackBinderB() {
        super(new Invoker<CallbackListenerA, KtRecord>() {
            @Override
            public void invoke(CallbackListenerA handler, Object sourceRef, KtRecord eventObj) {
                handler.dispatch(sourceRef, eventObj);
            }
        });
    }
}
