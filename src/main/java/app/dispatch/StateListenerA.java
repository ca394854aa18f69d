package app.dispatch;

import app.card.file.ActionUnrecognized;

/**
 * Receives ActionUnrecognized events with the source the dispatcher passes along.
 */
public interface StateListenerA {
    void dispatch(final Object sourceRef, final ActionUnrecognized eventObj);
}
