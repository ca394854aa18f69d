/*
 * Callback receiving a BufferRecord event together with its source reference.
 */
package app.dispatch;

import app.card.file.BufferRecord;

public interface StateListenerD {
    void dispatch(final Object sourceRef, final BufferRecord eventObj);
}
