/*
 * Adapts an Android SipAudioCall to AbstractPhoneCall by forwarding the overridden methods to the
 * wrapped call. bindContext ends the call, updateUi answers it and setMuted switches speaker mode.
 * setResultCode turns numeric codes into CallState values through the superclass setState.
 */
package app.sip2;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipProfile;

import com.cyridor.dispatch.sip.AbstractPhoneCall;
import com.cyridor.dispatch.sip.PhoneCall;

public final class SipAudioCallSession extends AbstractPhoneCall {

    final SipAudioCall call;
    /**
     * Holds the last value given to setMuted, which isIncoming returns; it is false until setMuted
     * is first called.
     */
    private boolean speakerOn;

    public SipAudioCallSession(
            final SipAudioCall call,
            final SipCall handle, final int callId) {
        super(handle, callId);
        this.call = call;
    }

    @Override
    public void bindContext(final Context context) {
        try {
            // A SipException is only printed, so callers get no sign that ending the call failed.
            call.endCall();
        } catch (final SipException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isIncoming() {
        return speakerOn;
    }

    @Override
    public void setMuted(final boolean muted) {
        call.setSpeakerMode(muted);
        speakerOn = muted;
    }

    @Override
    public void setResultCode(final int callResultCode) {
        // map the numeric call state to a CallState
        switch (callResultCode) {
            // Codes are grouped in pairs: 3 or 4 give RINGING, 5 or 6 give CALLING, 7 or 8 give
            // IN_CALL. For example 6 yields CALLING, while 0, 9 or a negative code falls to NULL.
            case 3:
            case 4:
                setState(PhoneCall.CallState.RINGING);
                break;
            case 5:
            case 6:
                setState(PhoneCall.CallState.CALLING);
                break;
            case 7:
            case 8:
                setState(PhoneCall.CallState.IN_CALL);
                break;
            default:
                setState(PhoneCall.CallState.NULL);
                break;
        }
    }

    @Override
    public String getPhoneNumber() {
        // Returns the peer's display name rather than a number, and null when the call has no peer
        // profile.
        final SipProfile profile = call.getPeerProfile();
        if (profile != null) {
            return profile.getDisplayName();
        }
        return null;
    }

    @Override
    public void updateUi(final Context context) {
        try {
            // Answers with a 20-second timeout. As in bindContext, a SipException is printed and
            // swallowed.
            call.answerCall(20);
        } catch (final SipException e) {
            e.printStackTrace();
        }
    }
}
