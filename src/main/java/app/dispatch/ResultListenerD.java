/*
 * Callback receiving a DateFlagFile event together with its source reference.
 */
package app.dispatch;

import app.card.file.DateFlagFile;

public interface ResultListenerD {
    void dispatch(final Object sourceRef, final DateFlagFile eventObj);
}
