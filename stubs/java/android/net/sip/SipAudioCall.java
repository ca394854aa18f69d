package android.net.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;

import standin.sip.SipServer;

/**
 * Stand-in for android.net.sip.SipAudioCall of the Android platform (absent from the android-all
 * jar used here). The call's far end is the SIP server stand-in (standin.sip.SipServer). As on a
 * device, listener callbacks arrive later, not inside the method that caused them: here they are
 * posted to the main thread. getState returns the platform's SipSession.State numbers.
 */
public class SipAudioCall {
    // SipSession.State values of the platform
    static final int READY_TO_CALL = 0;
    static final int INCOMING_CALL = 3;
    static final int INCOMING_CALL_ANSWERING = 4;
    static final int OUTGOING_CALL = 5;
    static final int OUTGOING_CALL_RING_BACK = 6;
    static final int IN_CALL = 8;

    public static class Listener {
        public void onReadyToCall(SipAudioCall call) {
            onChanged(call);
        }

        public void onCalling(SipAudioCall call) {
            onChanged(call);
        }

        public void onRinging(SipAudioCall call, SipProfile caller) {
            onChanged(call);
        }

        public void onRingingBack(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallEstablished(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallEnded(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallBusy(SipAudioCall call) {
            onChanged(call);
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }

        public void onChanged(SipAudioCall call) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SipProfile localProfile;
    private SipProfile peerProfile;
    private Listener listener;
    private SipServer.Call serverCall;
    private int state = READY_TO_CALL;
    private boolean muted;
    private boolean audioStarted;

    public SipAudioCall(Context context, SipProfile localProfile) {
        this.context = context;
        this.localProfile = localProfile;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SipProfile getLocalProfile() {
        return localProfile;
    }

    public SipProfile getPeerProfile() {
        return peerProfile;
    }

    public int getState() {
        return state;
    }

    public boolean isInCall() {
        return state == IN_CALL;
    }

    public boolean isMuted() {
        return muted;
    }

    public void toggleMute() {
        // Only flips the flag. The platform class also mutes the call's audio, but this stub
        // touches no audio.
        muted = !muted;
    }

    /** As on the platform, the speaker is switched through the AudioManager. */
    public void setSpeakerMode(boolean speakerMode) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerMode);
    }

    public void startAudio() {
        // Only records a flag. The platform class starts the call's audio stream here, but no
        // audio runs in this stub.
        audioStarted = true;
    }

    /** Answers an incoming call. */
    public void answerCall(int timeout) throws SipException {
        // The timeout argument is never read in this stub, while the platform class uses it as the
        // answer timeout in seconds.
        if (serverCall == null || state != INCOMING_CALL) {
            throw new SipException("No call to answer");
        }
        state = INCOMING_CALL_ANSWERING;
        serverCall.answer();
    }

    public void endCall() throws SipException {
        if (serverCall == null) {
            throw new SipException("No call to end");
        }
        serverCall.hangUp(200);
    }

    public void close() {
        if (serverCall != null && !serverCall.isEnded()) {
            serverCall.hangUp(200);
        }
        state = READY_TO_CALL;
        listener = null;
    }

    /** Places the call through the server; false when the local user is not registered. */
    boolean makeCall(String peerUri) {
        peerProfile = profileOf(peerUri);
        state = OUTGOING_CALL;
        serverCall = SipServer.invite(localProfile.getUserName(), peerUri, serverListener);
        return serverCall != null;
    }

    /** Attaches a call that the server offered to this user; it is ringing. */
    void attachIncoming(SipServer.Call call) {
        serverCall = call;
        peerProfile = profileOf(call.from);
        state = INCOMING_CALL;
        call.setListener(serverListener);
        post(() -> {
            if (listener != null) listener.onRinging(this, peerProfile);
        });
    }

    private static SipProfile profileOf(String uri) {
        String user = uri.startsWith("sip:") ? uri.substring(4) : uri;
        String domain = "unknown";
        int at = user.indexOf('@');
        if (at >= 0) {
            domain = user.substring(at + 1);
            user = user.substring(0, at);
        }
        try {
            return new SipProfile.Builder(user, domain).setDisplayName(user).build();
        } catch (ParseException e) {
            return null;
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    private final SipServer.CallListener serverListener = new SipServer.CallListener() {
        @Override
        public void onRinging(SipServer.Call call) {
            state = OUTGOING_CALL_RING_BACK;
            post(() -> {
                if (listener != null) listener.onRingingBack(SipAudioCall.this);
            });
        }

        @Override
        public void onAnswered(SipServer.Call call) {
            state = IN_CALL;
            post(() -> {
                if (listener != null) listener.onCallEstablished(SipAudioCall.this);
            });
        }

        @Override
        public void onEnded(SipServer.Call call, int statusCode) {
            state = READY_TO_CALL;
            post(() -> {
                if (listener == null) return;
                if (statusCode == 486) {
                    listener.onCallBusy(SipAudioCall.this);
                } else {
                    listener.onCallEnded(SipAudioCall.this);
                }
            });
        }
    };
}
