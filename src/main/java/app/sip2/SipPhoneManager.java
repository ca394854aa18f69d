/*
 * Drives the Android SipManager on behalf of AbstractSipPhoneManager. The constructor checks SIP
 * and VoIP support, registerAccount builds a SipProfile and opens it after a delay, and placeCall
 * and createIncomingCall wrap SipAudioCalls in SipAudioCallSession. The two listeners turn
 * registration and call events into status changes and superclass callbacks. The profile field is
 * the shared state: registerAccount sets it, runOnBackend closes and clears it, and hasAccount and
 * placeCall read it. When a support check fails, sipManager is null and isAvailable and
 * isAutoRegisterEnabled return false.
 */
package app.sip2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Handler;
import android.util.Log;

import com.cyridor.dispatch.sip.AbstractSipPhoneManager;
import com.cyridor.dispatch.sip.PhoneCall;
import com.cyridor.dispatch.sip.SipPhoneManager.RegistrationStatus;

import java.text.ParseException;

import app.sip3.BackendAction;
import app.sip3.SipEventHandler;
import app.sip3.SipRegistrationListener2;

import pub.devrel.easypermissions.EasyPermissions;

public final class SipPhoneManager extends AbstractSipPhoneManager {

    private final static String[] SIP_PERMISSIONS = {Manifest.permission.USE_SIP};

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the delayed profile
     * open in registerAccount runs on that thread.
     */
    private final Handler handler = new Handler();
    private final SipManager sipManager;
    SipProfile profile;

    public SipPhoneManager(final Context context, final SipEventHandler eventHandler) {
        super(context, eventHandler);
        // Either failed check sets API_UNAVAILABLE and returns early. The final sipManager must be
        // assigned null on each early path.
        if (!SipManager.isApiSupported(context)) {
            Log.d("SipPhoneManager", "SIP api not supported");
            setRegistrationStatus(RegistrationStatus.API_UNAVAILABLE);
            sipManager = null;
            return;
        }

        if (!SipManager.isVoipSupported(context)) {
            Log.d("SipPhoneManager", "VoIP not supported");
            setRegistrationStatus(RegistrationStatus.API_UNAVAILABLE);
            sipManager = null;
            return;
        }

        sipManager = SipManager.newInstance(context);
    }

    @Override
    public boolean hasAccount() {
        return profile != null;
    }

    @Override
    protected void hangUpCall(final PhoneCall call) {
        // Reports the call as ended by id only, without calling anything on the underlying
        // SipAudioCall.
        onCallEnded2(call.getId());
    }

    @Override
    public SipAudioCallSession createIncomingCall(final Intent intent) {
        try {
            // Incoming calls get the same callListener as outgoing ones. Any exception, including
            // the NullPointerException when sipManager is null, turns into a null return.
            final SipAudioCall sipAudioCall = sipManager.takeAudioCall(intent, callListener);
            return new SipAudioCallSession(sipAudioCall, new SipCall(sipAudioCall), AbstractSipPhoneManager.generateCallId());
        } catch (final Exception ignore) {
            return null;
        }
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable() && sipManager != null;
    }

    @Override
    protected void runOnBackend(final BackendAction action) {
        try {
            // Closes the open profile and clears it before the action runs. The action still runs
            // if close throws.
            if (profile != null) {
                final String uri = profile.getUriString();
                sipManager.close(uri);
                profile = null;
            }
        } catch (final SipException e) {
            e.printStackTrace();
        }
        action.run();
    }

    @Override
    protected void disableBackend() {
        // noop
    }

    @Override
    protected boolean isAutoRegisterEnabled() {
        return sipManager != null;
    }

    @Override
    protected void placeCall(final String user, final SipRegistrationListener2 outListener) {
        final String localUri = profile.getUriString();
        final String peerSipUri = "sip:" + user + "@" + profile.getSipDomain();
        SipAudioCallSession call = null;
        SipAudioCall sipAudioCall = null;
        try {
            // The last argument is a 30-second timeout for the call attempt.
            sipAudioCall = sipManager.makeAudioCall(localUri, peerSipUri, callListener, 30);
            call = new SipAudioCallSession(sipAudioCall, new SipCall(sipAudioCall), AbstractSipPhoneManager.generateCallId());
        } catch (final Exception anyError) {
            // Sip call failed try to close failed call
            if (sipAudioCall != null) {
                // Closes a call that was created before the failure; call itself stays null.
                sipAudioCall.close();
            }
        }
        // The listener receives the session and true on success, or null and false on failure.
        outListener.onRegistrationChanged(call, call != null);
    }

    @Override
    protected void registerAccount(
            final String username,
            final String authUserName,
            final String domain,
            final int port,
            final String password,
            final String outboundProxy,
            final int expiration,
            final String displayName) {
        // Without the USE_SIP permission it returns silently and leaves the registration status
        // unchanged.
        if (!EasyPermissions.hasPermissions(getContext(), SIP_PERMISSIONS)) {
            return;
        }

        try {
            final SipProfile.Builder profileBuilder = new SipProfile.Builder(username, domain);
            profileBuilder.setPassword(password);
            profileBuilder.setSendKeepAlive(true);
            profileBuilder.setAutoRegistration(true);
            profileBuilder.setPort(port);
            profileBuilder.setDisplayName(displayName);
            // Empty or null auth user names and proxies are skipped, so the builder keeps its own
            // defaults for them.
            if (authUserName != null && !authUserName.isEmpty()) {
                profileBuilder.setAuthUserName(authUserName);
            }
            if (outboundProxy != null && !outboundProxy.isEmpty()) {
                profileBuilder.setOutboundProxy(outboundProxy);
            }

            profile = profileBuilder.build();

            // open the profile after a short delay
            handler.postDelayed(() -> {
                try {
                    // Only a configured manager passes the incoming-call intent, so incoming calls
                    // are delivered. A plain open serves outgoing calls only.
                    if (isConfigured()) {
                        sipManager.open(profile, createIncomingCallIntent(), null);
                    } else {
                        sipManager.open(profile);
                    }

                    // The registration listener is attached after open, keyed by the profile's
                    // URI.
                    sipManager.setRegistrationListener(profile.getUriString(), registrationListener2);
                } catch (final SipException e) {
                    e.printStackTrace();
                    // Failure to open maps to CONNECTION_ERROR, whereas a ParseException from the
                    // builder below maps to INVALID_CONNECTION_SETTINGS.
                    setRegistrationStatus(RegistrationStatus.CONNECTION_ERROR);
                }
            }, 500);
        } catch (final ParseException e) {
            e.printStackTrace();
            setRegistrationStatus(RegistrationStatus.INVALID_CONNECTION_SETTINGS);
        }
    }

    private final SipRegistrationListener registrationListener2 = new SipRegistrationListener() {
        @Override
        public void onRegistering(final String sipUri) {
            Log.d("registrationListener", "onRegistering localProfileUri: " + sipUri);
            setRegistrationStatus(RegistrationStatus.REGISTERING);
        }

        @Override
        public void onRegistrationDone(
                String sipUri, long expairyTime) {
            Log.d("registrationListener", "onRegistrationDone localProfileUri: " + sipUri);
            setRegistrationStatus(RegistrationStatus.REGISTRATION_DONE);
        }

        @Override
        public void onRegistrationFailed(
                String sipUri, int errorCode,
                String errorMessage) {
            Log.d("registrationListener", "onRegistrationFailed localProfileUri: " + sipUri);
            Log.d("registrationListener", "onRegistrationFailed errorMessage: " + errorMessage);
            setRegistrationStatus(RegistrationStatus.REGISTRATION_FAILED);
        }
    };

    /**
     * Each event wraps the call in a new SipCall. Since SipCall equality follows the wrapped call,
     * these wrappers equal the one made when the call was created.
     */
    private final SipAudioCall.Listener callListener = new SipAudioCall.Listener() {
        @Override
        public void onCallBusy(final SipAudioCall call) {
            onCallEnded2(new SipCall(call));
            super.onCallBusy(call);
        }

        @Override
        public void onCallEnded(final SipAudioCall call) {
            onCallEnded2(new SipCall(call));
            super.onCallEnded(call);
        }

        @Override
        public void onCallEstablished(final SipAudioCall call) {
            // Starts audio and clears any mute once the call is established, then reports the new
            // state.
            call.startAudio();
            if (call.isMuted()) {
                call.toggleMute();
            }
            onCallStateChanged(new SipCall(call), call.getState(), null);

            super.onCallEstablished(call);
        }

        @Override
        public void onChanged(final SipAudioCall call) {
            onCallStateChanged(new SipCall(call), call.getState(), null);
            super.onChanged(call);
        }

        @Override
        public void onError(final SipAudioCall call, final int errorCode, final String errorMessage) {
            // The error message is wrapped in an IllegalStateException; errorCode is passed only
            // to the superclass.
            onCallError(new SipCall(call), new IllegalStateException(errorMessage));
            super.onError(call, errorCode, errorMessage);
        }
    };

}
