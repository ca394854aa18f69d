/*
 * Sets one fixed map layout as the content view and adds no behavior beyond the base activity.
 */
package com.cyridor.dispatch.activity;

import android.os.Bundle;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

public class GoogleMap extends DriverAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_map);
    }
}
