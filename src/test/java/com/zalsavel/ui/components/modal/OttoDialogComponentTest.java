/*
 * Shows the dialog component inside a FragmentActivity and clicks its buttons. A fragment-result
 * listener registered for "key" records the value stored under "BUNDLE_KEY_CTA_CLICKED". That
 * value says which button was clicked, so a dialog reports only when its request key matches
 * "key". The results list is shared by both dialogs in a test, in click order.
 */
package com.zalsavel.ui.components.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyridor.dispatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OttoDialogComponentTest {
    /**
     * Each test gets a new instance, so this list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    private AlertDialog show(FragmentActivity activity, String requestKey) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Registering again for the same key replaces the earlier listener, so calling show()
        // twice does not make each result count twice; the activity as lifecycle owner keeps the
        // listener active while it is started.
        fm.setFragmentResultListener("key", activity, (key, bundle) -> results.add(bundle.getString("BUNDLE_KEY_CTA_CLICKED")));
        OttoDialogComponent.Builder builder = new OttoDialogComponent.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setDescription("Forget the reader?")
                .setPrimaryButton(android.R.string.ok)
                .setSecondaryButton(android.R.string.cancel);
        // A null request key leaves the builder's default in place; the second test relies on that
        // default not matching "key".
        if (requestKey != null) {
            builder.setRequestKey(requestKey);
        }
        OttoDialogComponent dialog = builder.build();
        dialog.show(fm, "dialog");
        // executePendingTransactions attaches the dialog fragment now, and idling the main looper
        // lets its dialog be created, so getDialog() returns the live AlertDialog.
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private FragmentActivity activity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the not-yet-created activity, before setup() runs onCreate, so the
        // AppCompat dialog inflates under the app theme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void buttonsReportWhichOneWasClickedUnderTheRequestKey() {
        FragmentActivity activity = activity();
        show(activity, "key").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "key").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Two dialogs were shown and clicked in turn, positive then negative, so the results
        // arrive in that order, one for each.
        assertEquals(2, results.size());
        assertEquals("BUNDLE_KEY_RESULT_PRIMARY_CTA_CLICKED", results.get(0));
        assertEquals("BUNDLE_KEY_RESULT_SECONDARY_CTA_CLICKED", results.get(1));
    }

    @Test
    public void withoutRequestKeyNothingIsReported() {
        FragmentActivity activity = activity();
        show(activity, null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(results.isEmpty());
    }
}
