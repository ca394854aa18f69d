package app.dispatch;

import app.card.file.FlagRecord;

/**
 * Receives FlagRecord events; CallbackBinderA is the dispatcher built for this listener.
 */
public interface CallbackListenerD {
    void dispatch(final Object sourceRef, final FlagRecord eventObj);
}
