package app.transition.propagation;

import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class CircularPropagation extends VisibilityPropagation
{

    private float propagationSpeed = 3.0F;

    /**
     * Euclidean distance between the points (f, f1) and (f2, f3).
     */
    private static float distanceBetween(float f, float f1, float f2, float f3)
    {
        f -= f2;
        f1 -= f3;
        return (float)Math.sqrt(f * f + f1 * f1);
    }

    @Override
    public long getStartDelay(ViewGroup viewgroup, Transition transition, TransitionValues startValues, TransitionValues endValues)
    {
        if (startValues == null && endValues == null)
        {
            return 0L;
        }
        TransitionValues values = startValues;
        int k;
        // An appearing view (start visibility not 0, end present) is measured at its end position
        // with a positive sign. Otherwise the start position and a negative sign reverse the
        // ordering.
        if (endValues != null && getViewVisibility(startValues) != 0)
        {
            values = endValues;
            k = 1;
        } else
        {
            k = -1;
        }
        int i = getViewX(values);
        int j = getViewY(values);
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
        float f1 = distanceBetween(i, j, centerX, centerY);
        // The scene diagonal normalises the distance. For example, 300 with speed 3 and a view at
        // half the diagonal gives 50.
        float f = distanceBetween(0.0F, 0.0F, viewgroup.getWidth(), viewgroup.getHeight());
        long l = transition.getDuration();
        // A negative duration falls back to 300.
        if (l < 0L)
        {
            l = 300L;
        }
        return Math.round(((float)(l * (long)k) / propagationSpeed) * (f1 / f));
    }
}
