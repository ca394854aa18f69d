/*
 * Callback receiving a SummaryRecord event together with its source reference.
 */
package app.dispatch;

import app.records.SummaryRecord;

public interface ResultListenerC {
    void dispatch(final Object sourceRef, final SummaryRecord eventObj);
}
