/*
 * Wraps a SipAudioCall so it can serve as a LabelProvider and as a key. Equality and hash follow
 * the wrapped call, so separate SipCall objects made for the same call compare equal.
 */
package app.sip2;

import android.net.sip.SipAudioCall;

import java.util.Objects;

import app.sip.LabelProvider;

public final class SipCall implements LabelProvider {
    private final SipAudioCall call;

    public SipCall(SipAudioCall call) {
        this.call = call;
    }

    @Override
    public String getLabel() {
        // Produces "local -> peer" user names, such as "100 -> 200". A missing profile prints as
        // the literal "null".
        return String.format("%s -> %s",
                call.getLocalProfile() == null ? "null" : call.getLocalProfile().getUserName(),
                call.getPeerProfile() == null ? "null" : call.getPeerProfile().getUserName());
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SipCall other = (SipCall) obj;
        return Objects.equals(this.call, other.call);
    }

    @Override
    public int hashCode() {
        return Objects.hash(call);
    }
}
