/*
 * Shows the Bluetooth troubleshooting screen for the mode passed in its launch intent. Creation
 * first injects dependencies and drops any sticky PinPlusConnectionResultEvent left on the bus, so
 * an earlier connection result is not redelivered to later subscribers. It then hides the action
 * bar and inflates a transparent fragment container. For SHORT mode it fades in the retry
 * fragment; LONG leaves the container empty. Launching without a mode makes creation throw
 * IllegalArgumentException.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.PinPlusConnectionResultEvent;
import com.fenvevo.merchant.ui.Fragments.BtTroubleshootingFragment;
import com.fenvevo.merchant.ui.Fragments.BtTroubleshootingRetryFragment;

public class BtTroubleshootingActivity extends SumUpBaseActivity {

    /**
     * Intent key holding the Mode enum as a Serializable; onSafeCreate reads it back by the same
     * key.
     */
    public static final String EXTRA_TROUBLESHOOTING_MODE = "troubleshooting_mode";
    public static final String EXTRA_NEW_AIR_SETUP = "new_air_setup";

    public static final int REQUEST_BLUETOOTH_TROUBLESHOOTING = 1994;

    public enum Mode {
        SHORT,
        LONG,
    }

    /**
     * Builds the only launch intent shown that carries the mode that onSafeCreate requires.
     */
    public static Intent getIntent(Context context, Mode mode) {
        Intent intent = new Intent(context, BtTroubleshootingActivity.class);
        intent.putExtra(EXTRA_TROUBLESHOOTING_MODE, mode);
        return intent;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        CoreState.Instance().inject(this);
        // Removing the sticky event before any fragment is shown keeps a stale connection result
        // from driving the new screen.
        CoreState.getBus().removeStickyEvent(PinPlusConnectionResultEvent.class);
        getSupportActionBar().hide();
        setTitle(null);

        setContentView(R.layout.fragment_container_transparent);

        Bundle extras = getIntent().getExtras();
        // A missing mode is rejected here before the cast below, so the switch never sees a
        // missing extra.
        if (extras.get(EXTRA_TROUBLESHOOTING_MODE) == null) {
            throw new IllegalArgumentException("Missing troubleshooting mode");
        }

        Mode mode = (Mode) extras.getSerializable(EXTRA_TROUBLESHOOTING_MODE);
        // Each Mode value has its own case, so default is reached only if a new enum value is
        // added without a case.
        switch (mode) {
            case SHORT:
                showTroubleshootingFragment(BtTroubleshootingRetryFragment.newInstance());
                break;
            case LONG:
                // Nothing to show for this mode
                break;
            default:
                throw new IllegalArgumentException(
                        "Illegal Argument: mTroubleshootingMode not recognized: " + mode);
        }
    }

    /**
     * Public so that other code holding this activity can swap in a different troubleshooting
     * fragment; the transition itself is the base activity's fadeInFragment.
     */
    public void showTroubleshootingFragment(BtTroubleshootingFragment fragment) {
        fadeInFragment(fragment);
    }
}
