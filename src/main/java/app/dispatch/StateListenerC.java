/*
 * Callback receiving a ChecksumRecord event together with its source reference.
 */
package app.dispatch;

import app.records.ChecksumRecord;

public interface StateListenerC {
    void dispatch(final Object sourceRef, final ChecksumRecord eventObj);
}
