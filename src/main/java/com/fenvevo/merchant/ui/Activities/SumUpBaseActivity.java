package com.fenvevo.merchant.ui.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.R;

/**
 * The base of the SDK's own activities: their set-up goes in onSafeCreate, which runs once the
 * activity is created; fragments are faded into the activity's fragment container.
 */
public abstract class SumUpBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSafeCreate(savedInstanceState);
    }

    protected abstract void onSafeCreate(Bundle savedInstanceState);

    /**
     * Whether the screen is for a signed-in merchant only. The sign-in is the SDK's login screen's
     * (LoginActivity): no screen here is turned away for it.
     */
    protected boolean requiresAccessToken() {
        return true;
    }

    /** Shows the fragment in place of the one shown, fading between them. */
    protected void fadeInFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
