package app.dispatch;

import app.card.file.V3Record;

/**
 * Receives V3Record events with the source the dispatcher passes along.
 */
public interface StateListenerA {
    void dispatch(final Object sourceRef, final V3Record eventObj);
}
