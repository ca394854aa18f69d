/*
 * Lists the current SIP calls and closes itself shortly after a call connects or fails if no calls
 * remain. On resume it shows the registration status, gives registrationListener and
 * sipCallListener to the SIP client, and attaches a newly created SipCallAdapter; onPause detaches
 * them again. Registration changes reach the views through showRegistrationState on the UI thread.
 */
package com.cyridor.dispatch.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.dispatch.sip.SipPhoneManager;
import com.cyridor.dispatch.sip.SipRegisterStatusIcon;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.adapter.SipCallAdapter;
import app.sip.LabelProvider;
import app.sip.SipSessionCallback;
import app.sip3.SipCallListener;
import app.sip3.SipEventHandler;

public class SipCallActivity extends DriverAppActivity {
    private SipRegisterStatusIcon registrationIcon;
    private TextView statusText;
    private ListView callsList;
    private DriverApp app;

    private SipCallAdapter callAdapter;
    private Handler handler;

    /**
     * Finishes the activity only when an adapter exists and lists no calls.
     */
    private final Runnable finishIfIdle = new Runnable() {
        private boolean checked = false;

        @Override
        public void run() {
            if (!(callAdapter == null)) {
                if (callAdapter.getCount() == 0) {
                    finish();
                }
            }
        }
    };

    private final SipCallListener sipCallListener = new SipCallListener() {
        @Override
        public void onCallError(LabelProvider number, String reason) {
            if (finishIfIdle != null) {
                // Each error or connect posts its own check 650 ms later; earlier posts are not
                // removed, so several checks can run.
                handler.postDelayed(finishIfIdle, 650);
            }
        }

        @Override
        public void onCallStatus(LabelProvider number, int callStatus) {

        }

        @Override
        public void onCallConnected(LabelProvider number) {
            if (finishIfIdle != null) {
                handler.postDelayed(finishIfIdle, 650);
            }
        }

        @Override
        public void onCallEnded(LabelProvider number) {

        }
    };


    SipEventHandler registrationListener = new SipEventHandler() {
        @Override
        public void onSipEvent(SipPhoneManager.RegistrationStatus status) {
            showRegistrationState(status);
        }
    };


    /**
     * Wraps the update in runOnUiThread, so it can be called from any thread, such as the SIP
     * event callback.
     */
    public void showRegistrationState(final SipPhoneManager.RegistrationStatus status) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(status.toString());
                        registrationIcon.setStatus(status);
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sip_call);
        app = (DriverApp) getApplicationContext();

        LinearLayout statusField = (LinearLayout) findViewById(R.id.activity_sip_call_status_layout);
        // The registration status row is hidden, yet statusText and the icon are still updated.
        statusField.setVisibility(View.GONE);

        statusText = (TextView) findViewById(R.id.activity_sip_call_text_view_registration_status);
        registrationIcon = (SipRegisterStatusIcon) findViewById(R.id.activity_sip_call_sip_registration_status_icon);
        callsList = (ListView) findViewById(R.id.activity_sip_list_view_phone_calls);

        handler = new Handler();

    }

    @Override
    protected void onPause() {
        super.onPause();
        SipSessionCallback sip = app.getSipClient();
        sip.removeCallListener(sipCallListener);
        sip.onCallStarted(registrationListener);

        // callAdapter is created in onResume, which always comes before onPause, so it is non-null
        // here.
        callAdapter.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SipSessionCallback sip = app.getSipClient();
        // Shows the current status right away, before any registration event arrives.
        showRegistrationState(sip.getRegistrationStatus());
        sip.onCallEnded(registrationListener);

        sip.addCallListener(sipCallListener);
        // A new adapter on each resume, so the call list is rebuilt from the SIP client every time
        // the screen returns.
        callAdapter = new SipCallAdapter(app, sip);
        callAdapter.register();
        callsList.setAdapter(callAdapter);
    }
}
