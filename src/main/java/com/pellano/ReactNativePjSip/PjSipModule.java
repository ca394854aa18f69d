/*
 * Client-side front end for a SIP service: each request becomes an Intent that is handed to
 * startService, and the result comes back as a broadcast. Every request method checks that the
 * module is open, registers a SingleShotCallback with the one shared receiver, and passes the
 * value returned by register() into the PjActions builder along with its arguments. The
 * constructor registers the receiver and close() unregisters it; after close, every request and
 * listener method throws IllegalStateException. The static block loads the pjsua2 native library
 * when the class is first initialized.
 */
package com.pellano.ReactNativePjSip;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.pellano.ReactNativePjSip.dto.AccountConfigurationDTO;
import com.pellano.ReactNativePjSip.dto.CallSettingsDTO;
import com.pellano.ReactNativePjSip.dto.ServiceConfigurationDTO;
import com.pellano.ReactNativePjSip.dto.SipMessageDTO;
import com.pellano.ReactNativePjSip.utils.Callback;
import com.pellano.ReactNativePjSip.utils.SingleShotCallback;

import java.io.Closeable;
import java.util.Map;

public class PjSipModule implements Closeable {

    /**
     * A single receiver serves every one-shot request callback and every event listener added
     * through registerEventListener, for as long as the module is open.
     */
    private final PjSipBroadcastReceiver receiver;

    private final Context context;

    /**
     * Set only by close(); checkNotClosed reads it at the start of every request and listener
     * method.
     */
    private boolean isClosed = false;

    public PjSipModule(Context context) {
        this.context = context;
        this.receiver = new PjSipBroadcastReceiver(context);

        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app, which
        // is where the service's replies come from.
        ContextCompat.registerReceiver(context, receiver, receiver.getFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called first in each public request method, so a closed module fails before any callback is
     * registered or any Intent is sent.
     */
    private void checkNotClosed() {
        if(isClosed) {
            throw new IllegalStateException("Attempt to use closed sip module");
        }
    }

    //
    // Service Methods
    //

    public void start(ServiceConfigurationDTO configuration, final Callback callback) {
        checkNotClosed();

        // The callback is registered while the Intent's arguments are being evaluated, before
        // startService, so a listener is already waiting when the service's reply broadcast
        // arrives.
        Intent intent = PjActions.createStartIntent(
                new SingleShotCallback(receiver, callback).register(),
                configuration,
                getContext()
        );

        // startService only queues the Intent; the callback is invoked later, when the receiver
        // gets the matching broadcast, not before this method returns.
        getContext().startService(intent);
    }

    public void changeCodecSettings(final Map<String, Integer> codec, final Callback callback) {
        checkNotClosed();

        // The codec map is handed to the builder unchanged; its keys and Integer values are read
        // by the service, not here.
        Intent intent = PjActions.createChangeCodecSettingsIntent(
                new SingleShotCallback(receiver, callback).register(),
                codec,
                getContext()
        );

        getContext().startService(intent);
    }

    public void changeServiceConfiguration(final ServiceConfigurationDTO serviceConfiguration, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createSetServiceConfigurationIntent(
                new SingleShotCallback(receiver, callback).register(),
                serviceConfiguration,
                getContext()
        );

        getContext().startService(intent);
    }

    //
    // Account Methods
    //

    public void createAccount(final AccountConfigurationDTO configuration, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createAccountCreateIntent(
                new SingleShotCallback(receiver, callback).register(),
                configuration,
                getContext()
        );

        getContext().startService(intent);
    }

    public void registerAccount(final int accountId, final boolean renew, final Callback callback) {
        checkNotClosed();

        // The renew flag travels in the Intent next to the account id; this class does not
        // interpret it.
        Intent intent = PjActions.createAccountRegisterIntent(
                new SingleShotCallback(receiver, callback).register(),
                accountId,
                renew,
                getContext()
        );

        getContext().startService(intent);
    }

    public void deleteAccount(final int accountId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createAccountDeleteIntent(
                new SingleShotCallback(receiver, callback).register(),
                accountId,
                getContext()
        );

        getContext().startService(intent);
    }

    //
    // Call Methods
    //

    public void makeCall(final int accountId, final String destination, final CallSettingsDTO callSettings, final SipMessageDTO messageDetails, final Callback callback) {
        checkNotClosed();

        // The destination, call settings and message details all go into one Intent, so they reach
        // the service as a single request.
        Intent intent = PjActions.createMakeCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                accountId,
                destination,
                callSettings,
                messageDetails,
                getContext()
        );

        getContext().startService(intent);
    }

    public void answerCall(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createAnswerCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void declineCall(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createDeclineCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void hangupCall(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createHangupCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void redirectCall(final int callId, final String destination, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createRedirectCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                destination,
                getContext()
        );

        getContext().startService(intent);
    }

    public void xferCall(final int callId, final String url, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createXFerCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                url,
                getContext()
        );

        getContext().startService(intent);
    }

    public void xferReplacesCall(final int callId, final int secondCallId, final Callback callback) {
        checkNotClosed();

        // Both call ids are sent in one Intent; which call replaces which is decided by the
        // service.
        Intent intent = PjActions.createXFerReplacesCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                secondCallId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void holdCall(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createHoldCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void unholdCall(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createUnholdCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void muteCall(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createMuteCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void unMuteCall(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createUnMuteCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void dtmfCall(final int callId, final String dtmf, final Callback callback) {
        checkNotClosed();

        // The DTMF string is passed through without checking.
        Intent intent = PjActions.createDtmfCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                dtmf,
                getContext()
        );

        getContext().startService(intent);
    }

    public void useSpeaker(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createUseSpeakerCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    public void useEarpiece(final int callId, final Callback callback) {
        checkNotClosed();

        Intent intent = PjActions.createUseEarpieceCallIntent(
                new SingleShotCallback(receiver, callback).register(),
                callId,
                getContext()
        );

        getContext().startService(intent);
    }

    //
    // Presence methods
    //

    public void requestPeerContact(final int accountId, final Callback callback) {
        checkNotClosed();

        // The callback is registered before the intent is sent, and its id goes with the account id.
        Intent intent = PjActions.createPeerContactRequestIntent(
            new SingleShotCallback(receiver, callback).register(),
            accountId,
            getContext()
        );

        getContext().startService(intent);
    }


    //
    // Events
    //

    public void registerEventListener(final Callback callback) {
        checkNotClosed();

        // Unlike the request methods, this listener is not single-shot: it stays registered on the
        // receiver until close() unregisters the receiver.
        this.receiver.register(callback);
    }

    //
    // Lifecycle
    //

    @Override
    public void close() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so a second call to close() fails here, before isClosed is set.
        getContext().unregisterReceiver(receiver);
        isClosed = true;
    }

    //
    //  Utils
    //

    public Context getContext() {
        return context;
    }

    //
    // Other methods
    //

    public String getName() {
        return "PjSipModule";
    }

    //
    //  Native libs
    //

    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class cannot be
        // initialized or used.
        System.loadLibrary("pjsua2");
    }
}
