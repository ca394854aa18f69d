/*
 * Callback receiving an EmptyRecordFile event together with its source reference.
 */
package app.dispatch;

import app.card.file.EmptyRecordFile;

public interface EventListenerD {
    void dispatch(final Object sourceRef, final EmptyRecordFile eventObj);
}
