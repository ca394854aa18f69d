/*
 * Callback receiving a SignatureRecord event together with its source reference.
 */
package app.dispatch;

import app.records.SignatureRecord;

public interface CallbackListenerC {
    void dispatch(final Object sourceRef, final SignatureRecord eventObj);
}
