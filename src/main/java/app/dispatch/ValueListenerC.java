/*
 * Callback receiving a ReadBlockLayout event together with its source reference.
 */
package app.dispatch;

import app.card.file.ReadBlockLayout;

public interface ValueListenerC {
    void dispatch(final Object sourceRef, final ReadBlockLayout eventObj);
}
