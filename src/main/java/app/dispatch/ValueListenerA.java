/*
 * Callback receiving an ExtraRecord event together with its source reference.
 */
package app.dispatch;

import app.records.ExtraRecord;

public interface ValueListenerA {
    void dispatch(final Object sourceRef, final ExtraRecord eventObj);
}
