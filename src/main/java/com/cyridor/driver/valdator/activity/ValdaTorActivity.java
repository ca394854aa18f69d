/*
 * Offers a zone check-in. The zone whose id arrives in the "zone_id" extra is listed; OK sets it
 * as the destination zone through the zone tracker and closes, and cancel closes without changing
 * anything. A countdown, whose length in seconds comes from the app config, keeps the cancel label
 * updated with the seconds left and the tracker's current zone. When the countdown ends it closes
 * the screen, which leaves the zone unchanged, as cancel does.
 */
package com.cyridor.driver.valdator.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.assignment.GeoZone;

import java.util.ArrayList;

public class ValdaTorActivity extends DriverAppActivity {
    private DriverApp app;
    private Button cancelButton;
    private Button okButton;
    private ListView zoneList;
    private CountDownTimer countDownTimer;
    private GeoZone suggestedZone;

    /**
     * With no current zone the label uses the shorter string that takes only the seconds;
     * otherwise the zone id and name are also formatted in.
     */
    private void showRemainingTime(long secondsRemaining) {
        if (this.suggestedZone == null)
            cancelButton.setText(getString(R.string.auto_check_in_stay_no_prev_zone, secondsRemaining));
        else
            cancelButton.setText(getString(R.string.auto_check_in_stay, secondsRemaining, this.suggestedZone.id, this.suggestedZone.name ));
    }

    private void startCountdown(long maxTime) {
        showRemainingTime(maxTime);

        // The timer takes milliseconds, so maxTime seconds are multiplied by 1000, and ticks come
        // about once a second.
        this.countDownTimer = new CountDownTimer(maxTime * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9999 ms left shows 9.
                int secondsRemaining = (int)(millisUntilFinished/1000);
                showRemainingTime(secondsRemaining);
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setWindowAnimations(0);

        setContentView(R.layout.activity_auto_check_in);

        this.app = (DriverApp) this.getApplicationContext();

        this.zoneList = (ListView) this.findViewById(R.id.auto_check_in_zone_list);

        // This field holds the tracker's current zone, not the zone from the intent; it is used
        // only for the cancel label.
        this.suggestedZone = this.app.getZoneTracker().getZone(this.app.getZoneTracker().getCurrentZoneId());

        // Without a "zone_id" extra the id defaults to 0, and that id is looked up and offered.
        final int suggestedZoneId = this.getIntent().getIntExtra("zone_id", 0);
        ArrayList<GeoZone> suggestedZoneArray = new ArrayList<GeoZone>();
        suggestedZoneArray.add(this.app.getZoneTracker().getZone(suggestedZoneId));

        ArrayAdapter<GeoZone> dataAdapter = new ArrayAdapter<GeoZone>(ValdaTorActivity.this, R.layout.activity_zone_select_item, suggestedZoneArray) {

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView rowTextView = (TextView) super.getView(position, convertView, parent);

                GeoZone zone = this.getItem(position);

                // A null zone keeps the row the base adapter produced.
                if (zone == null)
                    return rowTextView;

                rowTextView.setText(zone.id + ", " + zone.name);
                return rowTextView;
            }
        };
        this.zoneList.setAdapter(dataAdapter);

        final ValdaTorActivity self = this;

        this.cancelButton = (Button)this.findViewById(R.id.auto_check_in_cancel_button);
        this.cancelButton.setOnClickListener((view) -> {
            self.finish();
        });

        this.okButton = (Button) this.findViewById(R.id.auto_check_in_ok_button);
        this.okButton.setOnClickListener((view) -> {
            self.app.getZoneTracker().setDestinationZone(suggestedZoneId, 2);

            self.finish();
        });

        this.startCountdown(this.app.getSessionManager().getAppConfig().features.zone.check_in_suggestion_timeout);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks and the timed finish once the screen is gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
