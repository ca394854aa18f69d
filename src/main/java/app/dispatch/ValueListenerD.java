/*
 * Callback receiving a LargeBufferRecord event together with its source reference.
 */
package app.dispatch;

import app.card.file.LargeBufferRecord;

public interface ValueListenerD {
    void dispatch(final Object sourceRef, final LargeBufferRecord eventObj);
}
