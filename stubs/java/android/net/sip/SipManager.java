package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import standin.sip.SipServer;

/**
 * Stand-in for android.net.sip.SipManager of the Android platform (absent from the android-all
 * jar used here). The registrar and the far end of calls is the SIP server stand-in
 * (standin.sip.SipServer). As on a device, the API is supported only where the device has the
 * SIP features (PackageManager.FEATURE_SIP, FEATURE_SIP_VOIP); listener callbacks are posted to
 * the main thread. An incoming call is announced by sending the PendingIntent given to open with
 * the call's id, which takeAudioCall reads back.
 */
public class SipManager {
    public static final String EXTRA_CALL_ID = "android:sipCallID";

    private static final Map<Integer, SipServer.Call> offeredCalls = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Session> sessions = new HashMap<>();

    /** One opened profile: its registration with the server and its listener. */
    private final class Session implements SipServer.Client {
        final SipProfile profile;
        final PendingIntent incomingCallPendingIntent;
        SipRegistrationListener listener;
        int code;

        Session(SipProfile profile, PendingIntent incomingCallPendingIntent) {
            this.profile = profile;
            this.incomingCallPendingIntent = incomingCallPendingIntent;
        }

        void register() {
            code = SipServer.register(profile.getUserName(), profile.getPassword(), this);
        }

        /** Like the platform, a new listener is told the registration's current state. */
        void notifyState() {
            final SipRegistrationListener l = listener;
            if (l == null) return;
            final String uri = profile.getUriString();
            handler.post(() -> {
                l.onRegistering(uri);
                if (code == 200) {
                    // The expiry is always one hour from now in this stub, whereas the platform
                    // class reports the expiry the registrar granted.
                    l.onRegistrationDone(uri, System.currentTimeMillis() + 3600_000L);
                } else {
                    // Every refused registration is reported with this one error code, whereas the
                    // platform class reports the error code of the failure that occurred.
                    l.onRegistrationFailed(uri, -8 /* SipErrorCode.INVALID_CREDENTIALS */, "registration not accepted: " + code);
                }
            });
        }

        @Override
        public void onIncomingCall(SipServer.Call call) {
            if (incomingCallPendingIntent == null) {
                call.hangUp(480);
                return;
            }
            synchronized (offeredCalls) {
                offeredCalls.put(call.id, call);
            }
            try {
                incomingCallPendingIntent.send(context, 101, new Intent().putExtra(EXTRA_CALL_ID, call.id));
            } catch (PendingIntent.CanceledException e) {
                call.hangUp(480);
            }
        }
    }

    private SipManager(Context context) {
        this.context = context;
    }

    public static SipManager newInstance(Context context) {
        return isApiSupported(context) ? new SipManager(context) : null;
    }

    public static boolean isApiSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP);
    }

    public static boolean isVoipSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP)
                && isApiSupported(context);
    }

    public void open(SipProfile localProfile) throws SipException {
        open(localProfile, null, null);
    }

    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
            SipRegistrationListener listener) throws SipException {
        if (localProfile.getPassword() == null) {
            throw new SipException("Profile has no password");
        }
        Session session = new Session(localProfile, incomingCallPendingIntent);
        sessions.put(localProfile.getUriString(), session);
        if (localProfile.getAutoRegistration()) {
            session.register();
        }
        session.listener = listener;
        session.notifyState();
    }

    public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
            throws SipException {
        Session session = sessions.get(localProfileUri);
        if (session == null) {
            throw new SipException("Profile not opened: " + localProfileUri);
        }
        session.listener = listener;
        session.notifyState();
    }

    public void close(String localProfileUri) throws SipException {
        Session session = sessions.remove(localProfileUri);
        if (session != null) {
            SipServer.unregister(session.profile.getUserName(), session);
        }
    }

    public boolean isRegistered(String localProfileUri) {
        Session session = sessions.get(localProfileUri);
        return session != null && SipServer.isRegistered(session.profile.getUserName());
    }

    /**
     * The timeout argument is never read in this stub, while the platform class uses it as the
     * call setup timeout in seconds.
     */
    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
            SipAudioCall.Listener listener, int timeout) throws SipException {
        Session session = sessions.get(localProfileUri);
        if (session == null) {
            throw new SipException("Profile not opened: " + localProfileUri);
        }
        SipAudioCall call = new SipAudioCall(context, session.profile);
        call.setListener(listener);
        if (!call.makeCall(peerProfileUri)) {
            throw new SipException("Not registered: " + localProfileUri);
        }
        return call;
    }

    public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener)
            throws SipException {
        int id = incomingCallIntent.getIntExtra(EXTRA_CALL_ID, -1);
        SipServer.Call offered;
        synchronized (offeredCalls) {
            offered = offeredCalls.remove(id);
        }
        if (offered == null) {
            throw new SipException("Not an incoming call intent");
        }
        Session session = null;
        for (Session s : sessions.values()) {
            if (s.profile.getUserName().equals(offered.to)) session = s;
        }
        if (session == null) {
            throw new SipException("No profile for " + offered.to);
        }
        SipAudioCall call = new SipAudioCall(context, session.profile);
        call.setListener(listener);
        call.attachIncoming(offered);
        return call;
    }
}
