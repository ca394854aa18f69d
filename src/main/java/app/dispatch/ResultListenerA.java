/*
 * Callback receiving a TaxTableRecord event together with its source reference.
 */
package app.dispatch;

import app.card.file.TaxTableRecord;

public interface ResultListenerA {
    void dispatch(final Object sourceRef, final TaxTableRecord eventObj);
}
