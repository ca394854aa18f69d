/*
 * Callback receiving a TotalsRecord event together with its source reference.
 */
package app.dispatch;

import app.card.file.TotalsRecord;

public interface ResultListenerB {
    void dispatch(final Object sourceRef, final TotalsRecord eventObj);
}
