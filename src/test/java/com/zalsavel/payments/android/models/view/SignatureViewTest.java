/*
 * Drives a signature pad with synthetic touch events and reads back the strokes it hands over and
 * the shortness reports it sends. The first test draws one lifted stroke and one unlifted one,
 * then clears the pad. The second checks that a cancelled gesture is dropped and does not become
 * part of the stroke that follows. Each test measures and lays out the pad at 600 by 300, and
 * every touch coordinate falls inside that area.
 */
package com.zalsavel.payments.android.models.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A signature counts as short until enough ink is on the pad; only strokes ended by a lift go
 * into the strokes handed over, and clearing makes it short again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureViewTest {

    @Test
    public void finishedStrokesAreHandedOverAndClearingMakesTheSignatureShortAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureView pad = new SignatureView(activity, null);
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 300);
        List<Boolean> shortReports = new ArrayList<>();
        // The listener is a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE; each call appends the reported shortness, which keeps the reports in call
        // order.
        pad.setListener(isShort -> {
            shortReports.add(isShort);
            return Unit.INSTANCE;
        });

        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 150, 80);
        touch(pad, MotionEvent.ACTION_MOVE, 300, 150);
        touch(pad, MotionEvent.ACTION_UP, 400, 200);
        touch(pad, MotionEvent.ACTION_DOWN, 50, 250);
        touch(pad, MotionEvent.ACTION_MOVE, 250, 250);

        // Only the first stroke was closed by ACTION_UP, so it is the only one handed over; its
        // four points are the down, the two moves and the up. The second stroke had a down and a
        // move but no lift.
        assertEquals(1, pad.getStrokes().getPoints().size());
        assertEquals(4, pad.getStrokes().getPoints().get(0).size());

        pad.clear();
        assertEquals(0, pad.getStrokes().getPoints().size());
        // Across the whole test the pad reported short, then not short once enough ink was down,
        // then short again after clear().
        assertEquals(List.of(true, false, true), shortReports);
    }

    @Test
    public void aCancelledGestureIsNotJoinedToTheNextStroke() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignatureView pad = new SignatureView(activity, null);
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 300);

        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 150, 80);
        touch(pad, MotionEvent.ACTION_CANCEL, 150, 80);
        touch(pad, MotionEvent.ACTION_DOWN, 50, 250);
        touch(pad, MotionEvent.ACTION_MOVE, 250, 250);
        touch(pad, MotionEvent.ACTION_UP, 400, 250);

        // The cancelled gesture leaves nothing behind: the one stroke is the second gesture, whose
        // down, move and up give three points.
        assertEquals(1, pad.getStrokes().getPoints().size());
        assertEquals(3, pad.getStrokes().getPoints().get(0).size());
    }

    /**
     * Sends one single-pointer event straight to onTouchEvent, with down time and event time both
     * set to now. The event is then recycled, because MotionEvent.obtain takes it from the
     * platform's pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
