/*
 * Callbacks for the lifecycle of a SIP call: connection, end, error with a message, and numeric
 * status updates.
 */
package app.sip3;

import app.sip.LabelProvider;

public interface SipCallListener {
    void onCallConnected(LabelProvider call);

    void onCallEnded(LabelProvider call);

    void onCallError(LabelProvider call, String message);

    void onCallStatus(LabelProvider call, int status);
}
