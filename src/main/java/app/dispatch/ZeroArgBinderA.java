/*
 * Adds only a constructor to Dispatcher, so all other behavior is inherited; the anonymous Invoker
 * built there hands each source and ActionUpdateConfig payload to ZeroArgHandlerA.dispatch without
 * change.
 */
package app.dispatch;

import app.notify.Dispatcher;
import app.notify.Invoker;
import app.card.file.ActionUpdateConfig;

/**
 * Pairs ZeroArgHandlerA with ActionUpdateConfig payloads; the invoker only forwards each call.
 */
public class ZeroArgBinderA extends Dispatcher<ZeroArgHandlerA, ActionUpdateConfig> {

    public ZeroArgBinderA() {
        super(new Invoker<ZeroArgHandlerA, ActionUpdateConfig>() {
            @Override
            public void invoke(ZeroArgHandlerA handler, Object source, ActionUpdateConfig payload) {
                handler.dispatch(source, payload);
            }
        });
    }
}
