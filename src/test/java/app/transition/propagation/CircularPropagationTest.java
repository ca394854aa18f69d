/*
 * Checks the start delays CircularPropagation computes for a fade whose epicentre is a fixed
 * rectangle inside a laid-out scene. Transition values are built by hand with the visibility and
 * centre keys the propagation reads, so no real transition has to run.
 */
package app.transition.propagation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Views start later the farther they are from the transition's epicentre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircularPropagationTest {

    /**
     * Fills only the two keys the propagation reads: the view's visibility and its centre as an
     * int pair.
     */
    private static TransitionValues at(View view, int visibility, int x, int y) {
        TransitionValues values = new TransitionValues(view);
        values.values.put("android:visibilityPropagation:visibility", visibility);
        values.values.put("android:visibilityPropagation:center", new int[] {x, y});
        return values;
    }

    private static Transition fadeFrom(Rect epicenter) {
        // The 300 ms duration is the base the expected delays are scaled from.
        Transition transition = new Fade().setDuration(300);
        transition.setEpicenterCallback(new Transition.EpicenterCallback() {
            @Override
            public Rect onGetEpicenter(Transition t) {
                return epicenter;
            }
        });
        return transition;
    }

    @Test
    public void appearingViewsWaitInProportionToTheirDistance() {
        FrameLayout scene = new FrameLayout(RuntimeEnvironment.getApplication());
        // A 600 x 800 scene has a 1000 px diagonal, the distance the delay is measured against.
        scene.layout(0, 0, 600, 800);
        View child = new View(scene.getContext());
        // The rectangle's centre is (300, 400), so a view centred at (900, 400) lies 600 px from
        // it.
        Transition transition = fadeFrom(new Rect(200, 300, 400, 500));
        CircularPropagation propagation = new CircularPropagation();

        // 600 px from the centre of a 1000 px diagonal: 300 ms / 3 * 0.6
        assertEquals(60L, propagation.getStartDelay(scene, transition, null, at(child, View.VISIBLE, 900, 400)));
        // a disappearing view counts the other way
        assertEquals(-60L, propagation.getStartDelay(scene, transition, at(child, View.VISIBLE, 900, 400), null));
        // With neither start nor end values there is no view to place and the delay is zero.
        assertEquals(0L, propagation.getStartDelay(scene, transition, null, null));
    }
}
