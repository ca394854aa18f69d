/*
 * Callback receiving a LimitLayout event together with its source reference.
 */
package app.dispatch;

import app.card.file.LimitLayout;

public interface EventListenerE {
    void dispatch(final Object sourceRef, final LimitLayout eventObj);
}
