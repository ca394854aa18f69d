package com.cyridor.driver.app.quanetro.activity;

import android.os.Bundle;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.app.quanetro.activity.components.QuanetroStatusInfoFragment;

/**
 * Shows the running meter's details (rates, times, distances, charges) opened from the meter
 * screen's status line.
 */
public class QuanetroStatusInfoActivity extends DriverAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quanetro_status_info);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new QuanetroStatusInfoFragment())
                    .commit();
        }
    }
}
