/*
 * Computes a per-view start delay so that views in a transition stagger by their distance from a
 * chosen slide edge of the scene. getStartDelay takes the view centre recorded by
 * VisibilityPropagation, finds the scene bounds on screen and an epicenter, gets a distance from
 * getDistanceFromEdge and divides it by getSceneSize. That fraction scales the duration divided by
 * propagationSpeed, giving a positive delay for appearing views and a negative one otherwise.
 */
package app.transition.propagation;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class SlidePropagation extends VisibilityPropagation
{

    /**
     * Divides every delay, so larger values compress the stagger; the largest magnitude is
     * duration / propagationSpeed times the distance fraction.
     */
    private float propagationSpeed = 3.0F;
    /**
     * Defaults to the BOTTOM edge. setSlideEdge accepts any int, and values the switch does not handle
     * give distance 0.
     */
    private int slideEdge = Gravity.BOTTOM;

    private int getDistanceFromEdge(View view, int viewX, int viewY, int epicenterX, int epicenterY, int left, int top, int right, int bottom)
    {
        int edge = slideEdge;
        // Relative START/END edges are resolved against the layout direction
        if (edge == Gravity.START)
        {
            if (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL)
            {
                edge = Gravity.RIGHT;
            } else
            {
                edge = Gravity.LEFT;
            }
        } else
        if (edge == Gravity.END)
        {
            if (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL)
            {
                edge = Gravity.LEFT;
            } else
            {
                edge = Gravity.RIGHT;
            }
        }
        // Each case measures from the bound opposite the edge, plus the cross-axis offset from the
        // epicenter. For example, edge BOTTOM, top 0, view at (100,600) and epicenter x 100 gives 600.
        switch (edge)
        {
        default:
            return 0;

        case Gravity.LEFT:
            return right - viewX + Math.abs(epicenterY - viewY);

        case Gravity.RIGHT:
            return viewX - left + Math.abs(epicenterY - viewY);

        case Gravity.TOP:
            return bottom - viewY + Math.abs(epicenterX - viewX);

        case Gravity.BOTTOM:
            return viewY - top + Math.abs(epicenterX - viewX);
        }
    }

    /**
     * Checks the raw slideEdge, so START and END count as horizontal without layout resolution;
     * width is used for horizontal edges and height for all other values, including unhandled
     * ones.
     */
    private int getSceneSize(ViewGroup viewgroup)
    {
        int edge = slideEdge;
        if (edge == Gravity.LEFT || edge == Gravity.RIGHT || edge == Gravity.START || edge == Gravity.END)
        {
            return viewgroup.getWidth();
        } else
        {
            return viewgroup.getHeight();
        }
    }

    @Override
    public long getStartDelay(ViewGroup viewgroup, Transition transition, TransitionValues startValues, TransitionValues endValues)
    {
        // With neither snapshot there is no view position, so no delay.
        if (startValues == null && endValues == null)
        {
            return 0L;
        }
        Rect rect = transition.getEpicenter();
        TransitionValues values = startValues;
        int direction;
        // getViewVisibility returns GONE for a missing start snapshot, so a view with only end
        // values counts as appearing and is measured at its end position with a positive sign.
        if (endValues != null && getViewVisibility(startValues) != View.VISIBLE)
        {
            values = endValues;
            direction = 1;
        } else
        {
            direction = -1;
        }
        int viewX = getViewX(values);
        int viewY = getViewY(values);
        // Scene bounds in screen coordinates including the group's translation, so they match the
        // screen-space centres stored by captureValues.
        int location[] = new int[2];
        viewgroup.getLocationOnScreen(location);
        int left = location[0] + Math.round(viewgroup.getTranslationX());
        int top = location[1] + Math.round(viewgroup.getTranslationY());
        int right = viewgroup.getWidth() + left;
        int bottom = viewgroup.getHeight() + top;
        int centerX;
        int centerY;
        if (rect != null)
        {
            centerX = rect.centerX();
            centerY = rect.centerY();
        } else
        {
            // Without an epicenter, the scene centre serves as the reference.
            centerX = (left + right) / 2;
            centerY = (top + bottom) / 2;
        }
        // For example, edge BOTTOM with a scene 1000 high at top 0, a view centre at (100,600) and
        // epicenter x 100 gives 600 / 1000 = 0.6.
        float distanceFraction = (float)getDistanceFromEdge(viewgroup, viewX, viewY, centerX, centerY, left, top, right, bottom) / (float)getSceneSize(viewgroup);
        long duration = transition.getDuration();
        long delay = duration;
        if (duration < 0L)
        {
            // A negative duration falls back to 300.
            delay = 300L;
        }
        // Continuing the example with duration 300 and speed 3: an appearing view gets 300 / 3 *
        // 0.6 = 60, and a disappearing view gets -60.
        return Math.round(((float)(delay * (long)direction) / propagationSpeed) * distanceFraction);
    }

    /**
     * Accepts any int without validation; the new edge applies from the next getStartDelay call.
     */
    public void setSlideEdge(int edge)
    {
        slideEdge = edge;
    }
}
