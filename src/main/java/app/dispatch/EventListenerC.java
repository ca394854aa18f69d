/*
 * Callback receiving a RecordA event together with its source reference.
 */
package app.dispatch;

import app.records.RecordA;

public interface EventListenerC {
    void dispatch(final Object sourceRef, final RecordA eventObj);
}
