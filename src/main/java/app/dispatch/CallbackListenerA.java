package app.dispatch;

import app.card.file.KtRecord;

/**
 * Receives KtRecord events with the source the dispatcher passes along.
 */
public interface CallbackListenerA {
    void dispatch(final Object sourceRef, final KtRecord eventObj);
}
