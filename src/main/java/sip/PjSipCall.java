/*
 * Wraps one module call id and forwards hang-up, answer and audio-route requests to the module,
 * ignoring their callbacks; speakerOn mirrors the last route chosen here or reported by the
 * backend.
 */
package sip;

import android.content.Context;

import com.pellano.ReactNativePjSip.PjSipModule;
import com.cyridor.dispatch.sip.AbstractPhoneCall;
import com.cyridor.dispatch.sip.PhoneCall;

public final class PjSipCall extends AbstractPhoneCall {
	/**
	 * Public so the backend can update it from call-changed broadcasts.
	 */
	public boolean speakerOn = false;
	final PjSipModule pjSip;
	final CallId callId2;

	public PjSipCall(CallId callId, int internalId, PjSipModule pjSip) {
		super(callId, internalId);
		this.callId2 = callId;
		this.pjSip = pjSip;

	}

	@Override
	public void bindContext(Context context) {
		pjSip.hangupCall(callId2.getValue(), i -> {
		});
	}

	@Override
	public boolean isIncoming() {
		return speakerOn;
	}

	@Override
	public void setMuted(boolean muted) {
		if (muted) {
			// True routes audio to the speaker and false to the earpiece; isIncoming returns the
			// resulting flag.
			pjSip.useSpeaker(callId2.getValue(), i -> {
			});
		} else {
			pjSip.useEarpiece(callId2.getValue(), i -> {
			});
		}
		this.speakerOn = muted;
	}

	@Override
	public void setResultCode(int resultCode) {
		// Codes 1 and 3 map to CALLING, 2 to RINGING, 4 and 5 to IN_CALL; anything else, e.g. 0 or
		// 6, maps to NULL.
		switch (resultCode) {
		case 1:
		case 3:
			this.setState(PhoneCall.CallState.CALLING);
			break;
		case 2:
			this.setState(PhoneCall.CallState.RINGING);
			break;
		case 4:
		case 5:
			this.setState(PhoneCall.CallState.IN_CALL);
			break;
		default:
			this.setState(PhoneCall.CallState.NULL);
		}
	}

	@Override
	public String getPhoneNumber() {
		return null;
	}

	@Override
	public void updateUi(Context context) {
		pjSip.answerCall(callId2.getValue(), i -> {
		});

	}
}
