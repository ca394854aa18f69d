/*
 * Lays out a button under an AccessibilityHelperView overlay at fixed sizes. It then checks that a
 * touch on the overlay followed by a double tap clicks the button below. All events go directly to
 * the overlay with explicit timestamps, so the result depends only on how the overlay reads them.
 */
package com.torlatro.sdk.feature.cardreader.models.view;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccessibilityHelperViewTest {

    private static void touch(View view, long downTime, long eventTime, int action) {
        // Every event lands at (50, 50), inside both the 100 by 100 button and the 200 by 200
        // overlay, so down and up never move.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 50f, 50f, 0);
        view.dispatchTouchEvent(event);
        // obtain takes the event from a pool, so it is recycled after dispatch.
        event.recycle();
    }

    @Test
    public void touchingAButtonWithoutMovingThenDoubleTappingClicksIt() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        Button button = new Button(context);
        boolean[] clicked = {false};
        button.setOnClickListener(v -> clicked[0] = true);
        root.addView(button, new FrameLayout.LayoutParams(100, 100));
        // Added after the button, so it lies on top of it.
        AccessibilityHelperView helper = new AccessibilityHelperView(context, null);
        root.addView(helper, new FrameLayout.LayoutParams(200, 200));
        // Measure and layout give both views real bounds; without them the views have zero size
        // and the touch point lies outside the button.
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);

        // The first down/up pair rests on the button's spot without moving; the second pair starts
        // 100 ms after the first up and forms the double tap.
        long t = SystemClock.uptimeMillis();
        touch(helper, t, t, MotionEvent.ACTION_DOWN);
        touch(helper, t, t + 50, MotionEvent.ACTION_UP);
        touch(helper, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(helper, t + 150, t + 200, MotionEvent.ACTION_UP);

        assertTrue(clicked[0]);
    }
}
