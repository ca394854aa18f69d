/*
 * Exercises three transitions directly, without running a scene change. Each test captures
 * TransitionValues itself and then calls createAnimator or reads the captured map. Attributes are
 * built with Robolectric, as if the transitions were inflated from XML. Each JUnit test runs on a
 * new instance, so each test gets a fresh activity.
 */
package com.zalsavel.payments.android.ui.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.transition.TransitionValues;

import com.cyridor.dispatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older SDK's transitions: Scale animates from its start to its end scale and gives the view
 * its own scale back; ChangeBoundsByTarget records the bounds of the view its target id names;
 * SlideInOut takes only the four gravity values.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void scaleAnimatesFromStartToEndThenRestoresTheViewsScale() {
        // A start scale of 0.5 and an end scale of 1.5 come from XML attributes, the same path a
        // transition resource takes.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startScale, "0.5")
                .addAttribute(R.attr.endScale, "1.5")
                .build();
        Scale scale = new Scale(activity, attrs);
        View view = new View(activity);
        TransitionValues start = new TransitionValues(view);
        TransitionValues end = new TransitionValues(view);
        scale.captureStartValues(start);
        scale.captureEndValues(end);

        // createAnimator already applies the start scale to the view; the assertion that scaleX is
        // 0.5 is made before the animator starts.
        Animator animator = scale.createAnimator(new FrameLayout(activity), start, end);

        assertNotNull(animator);
        assertEquals(0.5f, view.getScaleX(), 0f);
        animator.start();
        // Ending the animator jumps it to its end. Afterwards both axes read 1, the view's own
        // scale before the transition, not the 1.5 end scale.
        animator.end();
        assertEquals(1f, view.getScaleX(), 0f);
        assertEquals(1f, view.getScaleY(), 0f);
    }

    @Test
    public void scaleWithoutEndValuesAndNoScalesSetMakesNoAnimator() {
        // Built with no attributes, so neither scale is set; with null end values there is nothing
        // to animate, and createAnimator returns null.
        Scale scale = new Scale();
        View view = new View(activity);
        TransitionValues start = new TransitionValues(view);
        scale.captureStartValues(start);

        assertNull(scale.createAnimator(new FrameLayout(activity), start, null));
    }

    @Test
    public void changeBoundsByTargetRecordsTheBoundsOfTheTargetView() {
        FrameLayout parent = new FrameLayout(activity);
        View moving = new View(activity);
        View target = new View(activity);
        target.setId(R.id.scaleXTag);
        parent.addView(moving);
        parent.addView(target);
        // The moving view sits at 0,0,10,10 and the target at 10,20,110,70, so a rect equal to the
        // target's can only come from the view the id names.
        moving.layout(0, 0, 10, 10);
        target.layout(10, 20, 110, 70);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startTargetId, "@id/scaleXTag")
                .build();

        TransitionValues values = new TransitionValues(moving);
        new ChangeBoundsByTarget(activity, attrs).captureStartValues(values);

        // The bounds are stored under the key androidx ChangeBounds uses for bounds, but they are
        // the target's bounds, not those of the view the values belong to.
        assertEquals(new Rect(10, 20, 110, 70), values.values.get("android:changeBounds:bounds"));
    }

    /**
     * The constructor throws AssertionError for a gravity outside the four it accepts; the
     * expected attribute makes that throw the test's pass condition.
     */
    @Test(expected = AssertionError.class)
    public void slideInOutRefusesAGravityOutsideTheFourItKnows() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.appearGravity, "7")
                .build();
        new SlideInOut(activity, attrs);
    }
}
