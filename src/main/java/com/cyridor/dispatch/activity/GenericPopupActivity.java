/*
 * Shows a message popup that wakes the screen and gets past the lock screen. The text comes from
 * the message extra. The close button finishes with result -1, which Android defines as RESULT_OK.
 * The wake lock and keyguard lock taken in onCreate are released in onDestroy, so the screen stays
 * on and unlocked for as long as the popup exists.
 */
package com.cyridor.dispatch.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

public class GenericPopupActivity extends DriverAppActivity {
    DriverApp app;
    TextView messageView;
    Button closeButton;

    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = (DriverApp) this.getApplicationContext();

        this.setContentView(R.layout.activity_generic_popup);

        messageView = (TextView) this.findViewById(R.id.act_genericpopup_message_text);

        Intent intent = this.getIntent();

        String message = intent.getStringExtra("message");

        // A missing extra leaves the layout's own text in place.
        if (message != null) {
            this.messageView.setText(message);
        }

        this.closeButton = ((Button) this.findViewById(R.id.act_msgpopup_close_btn));

        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                GenericPopupActivity.this.setResult(-1);
                GenericPopupActivity.this.finish();
            }

        });

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        // Turns the screen on bright when acquired, and keeps it lit briefly after release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "GenericPopup");
        wakeLock.acquire();

        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);

        keyguardLock = km.newKeyguardLock("MsgPopup");
        // Lets the popup show over the lock screen until onDestroy re-enables it.
        keyguardLock.disableKeyguard();
    }

    @Override
    public void onDestroy() {
        wakeLock.release();
        keyguardLock.reenableKeyguard();

        super.onDestroy();
    }

}
