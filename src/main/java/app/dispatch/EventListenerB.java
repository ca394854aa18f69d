/*
 * Callback receiving an IdentityLayout event together with its source reference.
 */
package app.dispatch;

import app.card.file.IdentityLayout;

public interface EventListenerB {
    void dispatch(final Object sourceRef, final IdentityLayout eventObj);
}
