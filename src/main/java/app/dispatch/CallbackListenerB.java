/*
 * Callback receiving a BinaryBlockFile event together with its source reference.
 */
package app.dispatch;

import app.card.file.BinaryBlockFile;

public interface CallbackListenerB {
    void dispatch(final Object sourceRef, final BinaryBlockFile eventObj);
}
