/*
 * Callback receiving a FiscalStatusRecord event together with its source reference.
 */
package app.dispatch;

import app.card.file.FiscalStatusRecord;

public interface ResultListenerE {
    void dispatch(final Object sourceRef, final FiscalStatusRecord eventObj);
}
