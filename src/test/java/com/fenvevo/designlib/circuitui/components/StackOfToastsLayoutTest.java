/*
 * Exercises StackOfToastsLayout with toasts built from SumUpToastConfig under the Circuit UI
 * theme. Four submissions leave three children, with Payment 3 at index 0 and the fourth not yet
 * shown. Seven submissions, a dismiss click and timed looper advances still leave three shown.
 * Submitting the same config instance twice shows it once, and a config whose last argument is
 * false hides the dismiss icon.
 */
package com.fenvevo.designlib.circuitui.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Circuit UI toasts inflate and render in the library theme; the stack shows three at most. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StackOfToastsLayoutTest {

    /**
     * The toast views are inflated through this wrapper so they resolve the library theme's
     * attributes.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CircuitUITheme);

    @Test
    public void showsNewestToastOnTopAndQueuesTheFourth() {
        StackOfToastsLayout stack = new StackOfToastsLayout(context);
        for (int i = 1; i <= 4; i++) {
            stack.submitNotification(
                    new SumUpToastConfig(SumUpNotificationToastStyle.Confirm, "Payment " + i, null, true));
        }

        // Of four submissions, three become children; index 0 holds Payment 3, the most recent one
        // shown, while Payment 4 waits.
        assertEquals(3, stack.getChildCount());
        TextView title = stack.getChildAt(0).findViewById(R.id.tv_notification_toast_title);
        assertEquals("Payment 3", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        TextView description = stack.getChildAt(0).findViewById(R.id.tv_notification_toast_description);
        // A null description leaves its view GONE.
        assertEquals(View.GONE, description.getVisibility());
    }

    @Test
    public void dismissingAToastBeforeItsTimerKeepsThreeShown() {
        StackOfToastsLayout stack = new StackOfToastsLayout(context);
        // The stack is set as an activity's content so that the click and the timed removals act
        // on an attached view.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(stack);
        for (int i = 1; i <= 7; i++) {
            stack.submitNotification(
                    new SumUpToastConfig(SumUpNotificationToastStyle.Confirm, "Payment " + i, null, true));
        }

        // Two seconds of main-looper time pass before the dismiss and 3.5 s after it, 5.5 s in
        // all; with seven submitted, the count stays at three because queued toasts take the freed
        // places.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        stack.getChildAt(0).findViewById(R.id.iv_notification_toast_dismiss_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals(3, stack.getChildCount());
    }

    @Test
    public void sameConfigIsShownOnce() {
        StackOfToastsLayout stack = new StackOfToastsLayout(context);
        SumUpToastConfig config =
                new SumUpToastConfig(SumUpNotificationToastStyle.Alert, "Card declined", "Try another card", false);
        stack.submitNotification(config);
        // The same instance is submitted a second time.
        stack.submitNotification(config);

        assertEquals(1, stack.getChildCount());
        View dismiss = stack.getChildAt(0).findViewById(R.id.iv_notification_toast_dismiss_icon);
        // With false as the last config argument, the dismiss icon is GONE.
        assertEquals(View.GONE, dismiss.getVisibility());
    }
}
