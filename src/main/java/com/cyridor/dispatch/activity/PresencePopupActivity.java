/*
 * Full-screen prompt asking the driver to confirm presence before a server deadline, with a
 * countdown of the remaining time. The challenge id and deadline come from the intent, or from
 * saved state after recreation, and a task on handler refreshes the countdown every second. Yes
 * reports presence to the session manager and No logs out; once the deadline passes, only a close
 * button remains. onCreate wakes the screen and disables the keyguard, and onDestroy undoes both.
 */
package com.cyridor.dispatch.activity;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.jobs.SessionManager;
import app.throttle.TimeFormats;

public class PresencePopupActivity extends DriverAppActivity {
    DriverApp app;
    TextView messageView;
    TextView countdownView;
    Button closeButton;
    Button yesButton;
    Button noButton;
    LinearLayout closeLayout;
    LinearLayout yesNoLayout;
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock keyguardLock;
    Handler handler = new Handler();
    /**
     * Reschedules itself every 1000 ms from onCreate until onDestroy removes it.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            handler.postDelayed(countdownTask, 1000);
        }
    };
    long challengeId = 0;
    /**
     * Deadline in server-time milliseconds; at zero updateCountdown does nothing and the layout
     * stays as inflated.
     */
    long challengeDeadline = 0;

    /**
     * Shows exactly one of the two button rows.
     */
    public void setYesNoVisible(boolean visible) {
        yesNoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeLayout.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    public void updateCountdown() {
        if (countdownView == null) {
            return;
        }

        if (challengeDeadline > 0) {
            // Measured against SessionManager's server time, not the device clock.
            long countdown = challengeDeadline - SessionManager.serverTimeMillis();
            int seconds = 0;
            if (countdown > 0) {
                // Rounded up, so 2500 ms left shows 3 seconds and 1 ms shows 1; only at zero or
                // below does the screen switch to the logged-out state.
                seconds = (int) Math.ceil(countdown / 1000.0);
                messageView.setText(R.string._please_confirm_presence);
                countdownView.setVisibility(View.VISIBLE);
                setYesNoVisible(true);
            } else {
                messageView.setText(R.string._inactivity_logged_out);
                countdownView.setVisibility(View.GONE);
                setYesNoVisible(false);
            }
            // After expiry seconds stays 0, but the countdown view is already hidden.
            countdownView.setText(TimeFormats.formatShortDuration(seconds));
        }
    }

    public void respondPresence(boolean moving) {
        // Sends the challenge id with the answer; the third argument is null here.
        app.getSessionManager().requestData(challengeId, moving, null);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DriverApp) getApplicationContext();

        setContentView(R.layout.activity_presence_popup);
        challengeId = getIntent().getLongExtra("challenge_id", 0);
        challengeDeadline = getIntent().getLongExtra("challenge_deadline", 0);

        if (savedInstanceState != null) {
            // Saved values win over the intent's values, and the intent's values are the fallback
            // when a key is absent.
            challengeId = savedInstanceState.getLong("challenge_id", challengeId);
            challengeDeadline = savedInstanceState.getLong("challenge_deadline", challengeDeadline);
        }

        messageView = (TextView) findViewById(R.id.presence_popup_text_view);
        countdownView = (TextView) findViewById(R.id.presence_popup_countdown_text_view);
        closeButton = (Button) findViewById(R.id.presence_popup_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        yesButton = (Button) findViewById(R.id.presence_popup_yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                respondPresence(true);
            }
        });

        noButton = (Button) findViewById(R.id.presence_popup_no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.getSessionManager().logout();
                finish();
            }
        });
        closeLayout = (LinearLayout) findViewById(R.id.presence_popup_close_linear_layout);
        yesNoLayout = (LinearLayout) findViewById(R.id.presence_popup_yes_no_linear_layout);
        // Posted rather than delayed, so the first update runs as soon as the main thread is free.
        handler.post(countdownTask);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Turns the screen on and keeps it bright while the prompt is shown; the lock is released
        // in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MsgPopup");
        wakeLock.acquire();

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("MsgPopup");
        keyguardLock.disableKeyguard();
    }

    @Override
    public void onDestroy() {
        wakeLock.release();

        keyguardLock.reenableKeyguard();
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home key events here instead of passing them to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Keeps the challenge across recreation; onCreate reads these keys back.
        state.putLong("challenge_id", challengeId);
        state.putLong("challenge_deadline", challengeDeadline);
    }

}
