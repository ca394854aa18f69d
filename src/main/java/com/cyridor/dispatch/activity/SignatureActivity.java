/*
 * Shows a title and subtitle from the intent in very large text while keeping the screen on, awake
 * and unlocked. Text and logo sizes are derived from the screen height, and the wake lock and
 * keyguard lock taken in onCreate are released in onDestroy.
 */
package com.cyridor.dispatch.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

public class SignatureActivity extends DriverAppActivity {
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock keyguardLock;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure the screen never locks while displaying signature
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_signature);
        TextView nameText = (TextView) findViewById(R.id.act_pass_sign_name_text);
        TextView cognameText = (TextView) findViewById(R.id.act_pass_sign_coname_text);
        TextView logoText = (TextView) findViewById(R.id.act_pass_sign_logo_text);
        ImageView logoImage = (ImageView) findViewById(R.id.act_pass_sign_logo_img);
        Intent i = getIntent();
        String name = i.getStringExtra("title");
        String coName = i.getStringExtra("subtitle");
        // A missing extra is shown as empty text.
        nameText.setText(name == null ? "" : name);
        cognameText.setText(coName == null ? "" : coName);

        // Example for a screen 1920 px tall: title 548.6 px, subtitle 320 px, logo caption about
        // 106.7 px, logo 274 px square. Any failure while sizing is swallowed, which leaves the
        // sizes from the layout.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Text sizes scale with the screen height
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) metrics.heightPixels) / 3.5f);

            cognameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) metrics.heightPixels) / 6.0f);
            logoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) metrics.heightPixels) / 18.0f);

            // Use good proportion compared to screen size
            int logoSide = (int) (((float) metrics.heightPixels) / 7.0f);
            logoImage.getLayoutParams().height = logoSide;
            logoImage.getLayoutParams().width = logoSide;
        } catch (Exception e) {

        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Wakes the screen and keeps it bright; the tag string only labels the lock.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "JobOffer");
        wakeLock.acquire();

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("JobOffer");
        keyguardLock.disableKeyguard();
    }

    @Override
    public void onDestroy() {
        // The null checks let teardown run even if onCreate never reached the lock calls.
        if (wakeLock != null) {
            wakeLock.release();
        }

        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }


}
