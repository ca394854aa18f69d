/*
 * Routes each envelope by its route type to one of two handlers and passes the flag through. It
 * returns true once a JAVA or NATIVE envelope is handed off, and false for any other type, which
 * no handler receives.
 */
package app.dispatch2;

import app.envelope.MessageEnvelope;

public class DispatchingMessageHandler implements MessageHandler {

    private final ActionApproved javaHandler;
    private final BluetoothConnection nativeHandler;

    public DispatchingMessageHandler(ActionApproved javaHandler, BluetoothConnection nativeHandler) {
        this.javaHandler = javaHandler;
        this.nativeHandler = nativeHandler;
    }

    @Override
    public boolean handle(MessageEnvelope envelope, boolean extra) {
        switch (envelope.route.getType()) {
            case JAVA:
                javaHandler.handle(envelope, extra);
                return true;

            case NATIVE:
                nativeHandler.handle(envelope, extra);
                return true;
        }
        return false;
    }
}
