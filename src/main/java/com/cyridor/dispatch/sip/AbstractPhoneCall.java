/*
 * Holds the shared state of one call (numeric call id, label id, display name, error, connect and
 * end times, and a CallState that only subclasses may change). It also supplies CallRegistry, a
 * thread-safe index the phone manager uses to look calls up by label id and to park result codes
 * that arrive before their call is registered.
 */
package com.cyridor.dispatch.sip;

import android.util.Log;

import app.sip.LabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractPhoneCall implements PhoneCall {
    private final long createdAt;
    private final int callId;
    private final LabelProvider identifier;
    /**
     * Null means no error, which is exactly what hasError() tests; the manager stores "Unknown
     * error" here when an exception carries no message.
     */
    private String error;
    private String displayName = null;
    private long connectTime;
    private long endTime;
    /**
     * Starts as NULL and changes only through the protected setState, so subclasses drive every
     * state change.
     */
    private CallState state = CallState.NULL;

    public AbstractPhoneCall(LabelProvider identifier, int callId) {
        this.identifier = identifier;
        this.callId = callId;
        this.createdAt = System.currentTimeMillis();
    }

    @Override
    public final int getCallId() {
        return callId;
    }

    @Override
    public final String getError() {
        return error;
    }

    @Override
    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public final void setError(String error) {
        this.error = error;
    }

    @Override
    public final String getDisplayName() {
        return displayName;
    }

    @Override
    public final boolean hasError() {
        return error != null;
    }

    @Override
    public final LabelProvider getId() {
        return identifier;
    }

    @Override
    public final CallState getState() {
        return state;
    }

    @Override
    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public final void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    protected final void setState(CallState state) {
        this.state = state;
    }

    /**
     * Calls are indexed twice, by label id and by numeric call id; pendingStates keeps the latest
     * result code per label id for a call not yet added.
     */
    public static final class CallRegistry{
        private final ConcurrentHashMap<LabelProvider, PhoneCall> callsById = new ConcurrentHashMap<>();
        private final ConcurrentHashMap<Integer, PhoneCall> callsByCallId = new ConcurrentHashMap<>();
        private final ConcurrentHashMap<LabelProvider, Integer> pendingStates = new ConcurrentHashMap<>();

        /**
         * Synchronized with removeCall so that both maps are updated under one lock. A null call
         * is ignored, and a second call with the same label id replaces the first in callsById.
         */
        public synchronized void addCall(PhoneCall call) {
            if (call == null) {
                return;
            }
            callsById.put(call.getId(), call);
            callsByCallId.put(call.getCallId(), call);
            Log.d("AbstractPhoneCall", String.format("Added call to map: %s", call.getId().getLabel()));
        }
        public List<PhoneCall> getAllCalls() {
            // Returns a new list copied from the map, so callers may iterate it while calls are
            // added or removed.
            return new ArrayList<>(callsById.values());
        }

        public PhoneCall getCall(LabelProvider id) {
            return callsById.get(id);
        }

        /**
         * Removes as it reads, so each parked code is handed out at most once; returns null when
         * none was stored.
         */
        public Integer takePendingState(LabelProvider id) {
            return pendingStates.remove(id);
        }

        public synchronized PhoneCall removeCall(LabelProvider id) {
            PhoneCall call = callsById.remove(id);
            if (call != null) {
                callsByCallId.remove(Integer.valueOf(call.getCallId()));
            }
            Log.d("AbstractPhoneCall", String.format("Removed call from map: %s", id.getLabel()));
            return call;
        }

        public void putPendingState(LabelProvider id, int resultCode) {
            pendingStates.put(id, resultCode);
        }

    }
}
