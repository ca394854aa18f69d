package app.dispatch;

import app.card.file.ActionRequestPin;

/**
 * Receives ActionRequestPin events with the source the dispatcher passes along.
 */
public interface EventListenerA {
    void dispatch(final Object sourceRef, final ActionRequestPin eventObj);
}
