/*
 * Callback receiving a CounterFile event together with its source reference.
 */
package app.dispatch;

import app.card.file.CounterFile;

public interface ValueListenerB {
    void dispatch(final Object sourceRef, final CounterFile eventObj);
}
