package app.dispatch;

import app.card.file.ActionDeclined;

/**
 * Receives ActionDeclined events with the source the dispatcher passes along.
 */
public interface CallbackListenerA {
    void dispatch(final Object sourceRef, final ActionDeclined eventObj);
}
