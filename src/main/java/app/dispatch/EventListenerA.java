package app.dispatch;

import app.card.file.SgTaxRecord;

/**
 * Receives SgTaxRecord events with the source the dispatcher passes along.
 */
public interface EventListenerA {
    void dispatch(final Object sourceRef, final SgTaxRecord eventObj);
}
