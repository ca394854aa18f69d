/*
 * Single-method contract for handling a message envelope with a boolean flag.
 */
package app.dispatch2;

import app.envelope.MessageEnvelope;

public interface MessageHandler {
    boolean handle(MessageEnvelope envelope, boolean third);
}
