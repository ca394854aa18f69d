/*
 * Counts how often location services availability is checked and sends a malfunction event to
 * analytics when too many checks fall within one 30-second window. Each report either adds to the
 * current window or, if no window is open, opens one by posting a delayed message on the main
 * looper. When that message runs, its callback compares the count with the threshold. The counter
 * and the pending message are the only shared state, and a new window opens on the first report
 * after the previous one has run.
 */
package com.fenvevo.base.common.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationServicesHealthTracker {

    private static final String EVENT_APP_MONITORING = "app_monitoring";

    private static final String PARAM_LOCATION_SERVICES_MALFUNCTION = "location_services_malfunction";

    private static final int AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD = 30;

    /**
     * This is the message's what value, which lets hasMessages tell whether a window is still
     * pending.
     */
    private static final int AVAILABILITY_CHECK_MESSAGE = 42;

    private static final int AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS = 30000;

    private final Analytics mAnalyticsTracker;

    private final Handler mAvailabilityCheckingInvocationsHandler = new Handler(Looper.getMainLooper());

    private int mAvailabilityInvocationsCounter = 0;

    private final Runnable mAvailabilityCheckCounterCallback = new Runnable() {
        @Override
        public void run() {
            // The first report of a window sets the counter to 0, so 31 reports within the 30 s
            // are needed to reach 30 and send the event. With 30 reports the counter stays at 29
            // and nothing is sent.
            if (mAvailabilityInvocationsCounter >= AVAILABILITY_CHECK_MALFUNCTION_THRESHOLD) {
                Log.e("Availability check malfunction threshold reached (actual invocations: " + mAvailabilityInvocationsCounter + "). Reporting failure");
                trackLocationServicesMalfunction("Availability check malfunction threshold reached");
            }
        }
    };

    @Inject
    public LocationServicesHealthTracker(Analytics analyticsTracker) {

        mAnalyticsTracker = analyticsTracker;
    }

    private void trackLocationServicesMalfunction(String errorMessage) {

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_LOCATION_SERVICES_MALFUNCTION, errorMessage);
        mAnalyticsTracker.trackEvent(EVENT_APP_MONITORING, bundle);
    }

    public void reportCheckingLocationServices() {

        if (mAvailabilityCheckingInvocationsHandler.hasMessages(AVAILABILITY_CHECK_MESSAGE)) {
            mAvailabilityInvocationsCounter++;
        } else {
            //Start (or restart) timer
            mAvailabilityInvocationsCounter = 0;
            android.os.Message message = android.os.Message.obtain(mAvailabilityCheckingInvocationsHandler, mAvailabilityCheckCounterCallback);
            message.what = AVAILABILITY_CHECK_MESSAGE;
            mAvailabilityCheckingInvocationsHandler.sendMessageDelayed(message, AVAILABILITY_CHECK_INVOCATIONS_COUNT_DURATION_MS);
        }
    }
}
