package app.transition.propagation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class CircularPropagation extends VisibilityPropagation
{

    private float propagationSpeed = 3.0F;

    /**
     * Euclidean distance between the points (x1, y1) and (x2, y2).
     */
    private static float distanceBetween(float x1, float y1, float x2, float y2)
    {
        x1 -= x2;
        y1 -= y2;
        return (float)Math.sqrt(x1 * x1 + y1 * y1);
    }

    @Override
    public long getStartDelay(ViewGroup viewgroup, Transition transition, TransitionValues startValues, TransitionValues endValues)
    {
        if (startValues == null && endValues == null)
        {
            return 0L;
        }
        TransitionValues values = startValues;
        int direction;
        // An appearing view (start visibility not VISIBLE, end present) is measured at its end position
        // with a positive sign. Otherwise the start position and a negative sign reverse the
        // ordering.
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
        Rect rect = transition.getEpicenter();
        int centerX;
        int centerY;
        if (rect != null)
        {
            centerX = rect.centerX();
            centerY = rect.centerY();
        } else
        {
            int location[] = new int[2];
            viewgroup.getLocationOnScreen(location);
            centerX = Math.round((float)(location[0] + viewgroup.getWidth() / 2) + viewgroup.getTranslationX());
            centerY = Math.round((float)(location[1] + viewgroup.getHeight() / 2) + viewgroup.getTranslationY());
        }
        float distance = distanceBetween(viewX, viewY, centerX, centerY);
        // The scene diagonal normalises the distance. For example, 300 with speed 3 and a view at
        // half the diagonal gives 50.
        float maxDistance = distanceBetween(0.0F, 0.0F, viewgroup.getWidth(), viewgroup.getHeight());
        long duration = transition.getDuration();
        // A negative duration falls back to 300.
        if (duration < 0L)
        {
            duration = 300L;
        }
        return Math.round(((float)(duration * (long)direction) / propagationSpeed) * (distance / maxDistance));
    }
}
