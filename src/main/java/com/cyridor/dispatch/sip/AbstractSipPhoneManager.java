/*
 * Runs the call lifecycle shared by the SIP backends: subclasses place, hang up and register
 * calls, then report back through the protected on... callbacks, which move a PhoneCall from the
 * active registry to the finished one and fan events out to the numbered SipCallListeners.
 * enable() must run first, since it creates the notifier and registers the receiver that turns
 * incoming-call broadcasts into registered calls and a launched SipCallActivity; connect() undoes
 * that. Registration status changes are stored and forwarded to the SipEventHandler given at
 * construction. Work that needs the backend goes through runWhenReady.
 */
package com.cyridor.dispatch.sip;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cyridor.dispatch.activity.SipCallActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sip.CallNotifier;
import app.sip.LabelProvider;
import app.sip.SipAccount;
import app.sip3.BackendAction;
import app.sip3.SipCallListener;
import app.sip3.SipEventHandler;
import app.sip3.SipRegistrationListener2;

public abstract class AbstractSipPhoneManager implements SipAccount {
    /**
     * Static, so numbering is shared by all instances; post-increment makes the first id 1, the
     * next 2, and so on.
     */
    private static int idCounter = 1;
    private final Context context;
    /**
     * A call lives in activeCalls until it is retired or hung up, then in finishedCalls; findCall
     * searches the active registry first.
     */
    private final AbstractPhoneCall.CallRegistry activeCalls = new AbstractPhoneCall.CallRegistry();
    private final AbstractPhoneCall.CallRegistry finishedCalls = new AbstractPhoneCall.CallRegistry();

    private int listenerCounter = 0;
    /**
     * Listener ids come from listenerCounter, which only grows, so an id is not reused and stays
     * valid until its listener is removed.
     */
    private final Map<Integer, SipCallListener> callListeners = new HashMap<>();
    private boolean configured = false;
    private boolean enabled = false;
    private CallNotifier notifier;
    private SipEventHandler registrationListener = null;
    private SipPhoneManager.RegistrationStatus registrationStatus;

    public AbstractSipPhoneManager(Context context, SipEventHandler listener) {
        this.registrationStatus = AbstractSipPhoneManager.RegistrationStatus.NOT_REGISTERED;
        this.context = context;
        this.registrationListener = listener;
    }
    protected static int generateCallId() {
        return idCounter++;
    }
    public abstract PhoneCall createIncomingCall(Intent sipCallIntent);

    protected abstract void disableBackend();
    protected abstract void placeCall(String phoneNumber, SipRegistrationListener2 callback);
    protected abstract void registerAccount(String username, String authUsername, String serverIp, int port, String password, String proxy, int expirations, String callerId);

    protected abstract void runOnBackend(BackendAction runnable);
    protected abstract void hangUpCall(PhoneCall phoneCall);

    protected abstract boolean isAutoRegisterEnabled();
    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    /**
     * Moves the call from active to finished if it is still active, then stamps its end time; a
     * call in neither registry is reported as an error. onCallError only calls back here for a
     * call that findCall located, so the error branch cannot recurse.
     */
    private void retireCall(LabelProvider origin) {
        {
            PhoneCall activeCall = activeCalls.getCall(origin);
            if (activeCall != null) {
                activeCalls.removeCall(activeCall.getId());
                finishedCalls.addCall(activeCall);
            }
        }
        PhoneCall finishedCall = finishedCalls.getCall(origin);
        if (finishedCall != null) {
            finishedCall.setEndTime(System.currentTimeMillis());
        } else {
            String message = String.format("Call %s does not exist", origin.getLabel());
            onCallError(origin, new IllegalArgumentException(message));
        }
    }

    public abstract boolean hasAccount();
    protected final PendingIntent createIncomingCallIntent() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Mutable: the SIP service fills in the call's extras, as FILL_IN_DATA allows below.
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = 2;
        }
        Intent intent = new Intent().setAction("com.cyridor.driver.INCOMING_CALL")
                .setPackage(getContext().getPackageName());
        return PendingIntent.getBroadcast(getContext(), 0, intent, flags);
    }
    protected final PhoneCall findCall(LabelProvider id) {
        PhoneCall activeCall = activeCalls.getCall(id);
        return activeCall != null ? activeCall : finishedCalls.getCall(id);
    }
    /**
     * Throws if already enabled. The final enabled flag comes from isAutoRegisterEnabled(), so
     * with auto-register off the manager stays disabled: enable() may then be called again, and
     * connect() will throw.
     */
    public final void enable() {
        if (isEnabled()) {
            throw new IllegalStateException("Phone manager is already enabled");
        }
        this.notifier = new CallNotifier(getContext(), SipCallActivity.class);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyridor.driver.INCOMING_CALL");

        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, which matches the
        // package set in createIncomingCallIntent.
        ContextCompat.registerReceiver(
                getContext(),
                this.incomingCallReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        setEnabled(isAutoRegisterEnabled());
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public boolean isConfigured() {
        return configured;
    }

    protected void onCallEnded2(LabelProvider call) {
        Log.d("AbstractSipPhoneManager", String.format("onCallEnd: %s", call.getLabel()));
        retireCall(call);
        for (SipCallListener listener : callListeners.values()) {
            listener.onCallConnected(call);
        }

    }

    /**
     * A result code for an unknown id is parked in activeCalls so that the placeCall callback in
     * initiateCall can apply it once the call is added. For example, a code for id X that arrives
     * before X is registered is stored, then taken and set on X. The unknown id is still reported
     * to listeners as an error.
     */
    protected void onCallStateChanged(LabelProvider id, int sipResultCode, Exception exception) {
        Log.d("AbstractSipPhoneManager", String.format("onCallStateChange: %s", id.getLabel()));
        PhoneCall call = findCall(id);
        if (call != null){
            call.setResultCode(sipResultCode);
        } else {
            activeCalls.putPendingState(id, sipResultCode);
        }
        if (exception != null || call == null) {
            if (exception == null) {
                String message = String.format("Call %s does not exist", id.getLabel());
                exception = new IllegalArgumentException(message);
            }
            onCallError(id, exception);
        } else {
            notifyCallCount();
            for (SipCallListener listener : callListeners.values()) {
                listener.onCallStatus(id, sipResultCode);
            }
        }

    }

    /**
     * A null exception message is stored on the call as "Unknown error", but listeners receive the
     * raw, possibly null, message. A located call is retired, so it ends up in finishedCalls with
     * an end time.
     */
    protected void onCallError(LabelProvider id, Exception exception) {
        Log.d("AbstractSipPhoneManager", String.format("onError: %s", id.getLabel()));
        String message = exception.getMessage();
        Log.d("listener", String.format("onError: %s", id.getLabel()));
        Log.d("listener", "onError: ", exception);
        PhoneCall call = findCall(id);
        if (call != null) {
            call.setError(message != null ? message : "Unknown error");
            retireCall(id);
        }
        for (SipCallListener listener : callListeners.values()) {
            listener.onCallError(id, message);
        }

    }

    /**
     * Only an active call counts here; a finished or unknown id is turned into an error.
     */
    protected void onCallEstablished2(LabelProvider id) {
        Log.d("AbstractSipPhoneManager", String.format("onCallEstablished: %s", id.getLabel()));
        PhoneCall call = activeCalls.getCall(id);
        if (call != null) {
            call.setConnectTime(System.currentTimeMillis());
            for (SipCallListener listener : callListeners.values()) {
                listener.onCallEnded(id);
            }
        } else {
            String message = String.format("Call %s does not exist", id.getLabel());
            onCallError(id, new IllegalArgumentException(message));
        }
    }

    protected final void setRegistrationStatus(SipPhoneManager.RegistrationStatus status) {
        this.registrationStatus = status;
        SipEventHandler listener = this.registrationListener;
        if (listener != null) {
            listener.onSipEvent(status);
        }
    }
    /**
     * Uses the notifier created in enable(), so it must not run before enable().
     */
    protected final void notifyCallCount() {
        notifier.setOngoing(getCalls().size());
    }

    @Override
    public final void initiateCall(String phoneNumber, String displayName, SipRegistrationListener2 listener) {
        Log.d("AbstractSipPhoneManager", "initiateCall: phoneNumber: " + phoneNumber + " displayName: " + displayName);
        boolean available = isAvailable();
        if (!available) {
            setRegistrationStatus(RegistrationStatus.API_UNAVAILABLE);
        }
        // Non-short-circuit OR, so hasAccount() is evaluated even when the API is unavailable.
        boolean cannotCall = !hasAccount() | !available;
        Log.d("AbstractSipPhoneManager", "initiateCall: sipAvailable: " + isAvailable() + " hasAccount: " + hasAccount() + " regStatus: " + getRegistrationStatus());
        if (cannotCall) {
            // The listener always hears back: (null, false) here or after a failed placement, and
            // the call with true on success.
            listener.onRegistrationChanged(null, false);
            return;
        }
        placeCall(phoneNumber, (call, registered) -> {
            if (registered){
                // Applies any code parked by onCallStateChanged before the call becomes visible in
                // activeCalls.
                Integer pendingResult = activeCalls.takePendingState(call.getId());
                if (pendingResult != null) {
                    call.setResultCode(pendingResult);
                }
                call.setDisplayName(displayName);
                activeCalls.addCall(call);
                listener.onRegistrationChanged(call, true);
            } else {
                listener.onRegistrationChanged(null, false);
            }
        });
    }


    /**
     * Tears down what enable() set up, in this order: unregister, drop the receiver, zero the
     * ongoing-call count, stop the backend and clear the enabled flag. Throws when the manager is
     * disabled.
     */
    @Override
    public final void connect() {
        if (!isEnabled()) {
            throw new IllegalStateException("Phone manager is disabled");
        }
        unregister();
        Context context = getContext();
        context.unregisterReceiver(this.incomingCallReceiver);
        notifier.setOngoing(0);
        disableBackend();
        setEnabled(false);
    }

    @Override
    public final synchronized int addCallListener(SipCallListener listener) {
        // Pre-increment, so the first listener gets id 1.
        var listenerId = ++listenerCounter;
        callListeners.put(listenerCounter, listener);
        return listenerId;
    }

    @Override
    public boolean isAvailable() {
        return getRegistrationStatus() != RegistrationStatus.API_UNAVAILABLE;
    }

    @Override
    public final void unregister() {
        runWhenReady(() -> {
        });
    }

    /**
     * Matches by identity and removes every id bound to that instance, so a listener added twice
     * is removed entirely. The ids are collected first because a HashMap cannot be changed while
     * its key set is being iterated.
     */
    @Override
    public final void removeCallListener(SipCallListener listener) {
        Set<Integer> ids = new HashSet<>();
        for (Integer integer : callListeners.keySet()) {
            if (callListeners.get(integer) == listener) {
                ids.add(integer);
            }
        }
        callListeners.keySet().removeAll(ids);
    }

    @Override
    public final void configure(String username, String authUsername, String serverIp, int port, String password, String proxy, int expirations, String callerId) {
        // Without the API, only the status is re-announced and configured is left unchanged.
        // Otherwise REGISTERING is announced before registerAccount runs, on the backend when an
        // account exists.
        if (!isAvailable()) {
            setRegistrationStatus(RegistrationStatus.API_UNAVAILABLE);
        } else {
            setConfigured(true);
            runWhenReady(() -> {
                setRegistrationStatus(RegistrationStatus.REGISTERING);
                registerAccount(username, authUsername, serverIp, port, password, proxy, expirations, callerId);

            });

        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void hangUpAll() {
        // Iterates a copy, so removing each call from activeCalls inside the loop is allowed; the
        // call is moved to finishedCalls before hangUpCall runs.
        for (PhoneCall call : activeCalls.getAllCalls()) {
            activeCalls.removeCall(call.getId());
            finishedCalls.addCall(call);
            hangUpCall(call);
        }
        notifyCallCount();
    }

    /**
     * Created with the instance, so enable() and connect() register and unregister the same
     * object.
     */
    private final BroadcastReceiver incomingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onIncomingCallIntent(intent);
        }
    };

    @Override
    public final RegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    @Override
    public final List<PhoneCall> getCalls() {
        return this.activeCalls.getAllCalls();
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * A null from createIncomingCall means the intent is ignored. FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from a Context rather than an Activity.
     */
    public final void onIncomingCallIntent(Intent intent) {
        PhoneCall incomingCall = createIncomingCall(intent);
        if (incomingCall != null) {
            activeCalls.addCall(incomingCall);
            Intent callIntent = new Intent(getContext(), SipCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_FROM_BACKGROUND);
            getContext().startActivity(callIntent);
            notifyCallCount();
        }
    }

    /**
     * With no account, the action runs at once on the caller's thread; otherwise it is handed to
     * runOnBackend.
     */
    public final void runWhenReady(BackendAction runnable) {
        if (!hasAccount()) {
            runnable.run();
            return;
        }
        runOnBackend(() -> runnable.run());
    }


}
