package app.dispatch;

import app.card.file.FlagFile;

/**
 * Receives FlagFile events; CallbackBinderA is the dispatcher built for this listener.
 */
public interface CallbackListenerD {
    void dispatch(final Object sourceRef, final FlagFile eventObj);
}
