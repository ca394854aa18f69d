/*
 * Declares what the phone manager needs from a call: identity, display data, result and error
 * reporting, timing, and a CallState whose label is a string resource looked up with a Context.
 */
package com.cyridor.dispatch.sip;

import android.content.Context;

import com.cyridor.dispatch.R;

import app.sip.LabelProvider;

public interface PhoneCall {
    LabelProvider getId();

    void updateUi(Context context);

    void bindContext(Context context);

    String getDisplayName();

    String getPhoneNumber();

    void setDisplayName(String displayName);

    void setMuted(boolean muted);

    boolean isIncoming();

    void setResultCode(int resultCode);

    CallState getState();

    int getCallId();

    void setError(String message);
    String getError();
    boolean hasError();


    void setEndTime(long endTime);

    void setConnectTime(long connectTime);

    public static enum CallState {
        NULL(R.string._call_status_ready_to_call),
        CALLING(R.string._call_status_outgoing_call),
        IN_CALL(R.string._call_status_in_call),
        RINGING(R.string._call_status_incoming_call);

        private final int labelResId;

        private CallState(int labelResId) {
            this.labelResId = labelResId;
        }

        /**
         * Resolves the resource on each call, so the text follows the resources of the Context
         * passed in.
         */
        public final String getLabel(Context context) {
            return context.getString(labelResId);
        }
    }


}
