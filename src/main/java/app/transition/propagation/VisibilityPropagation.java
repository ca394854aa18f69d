/*
 * Records each view's visibility and on-screen centre in TransitionValues under its own keys and
 * exposes them to subclasses that compute start delays. captureValues must run on a snapshot
 * before getViewVisibility, getViewX or getViewY can see its data. A missing snapshot or key makes
 * those getters fall back to GONE and -1.
 */
package app.transition.propagation;

import android.view.View;

import androidx.transition.TransitionValues;

public abstract class VisibilityPropagation extends TransitionPropagation
{

    /**
     * The two keys that captureValues writes, returned unchanged by getPropagationProperties.
     */
    private static final String PROPAGATION_PROPERTIES[] = {
        "android:visibilityPropagation:visibility", "android:visibilityPropagation:center"
    };

    /**
     * Axis 0 selects x and axis 1 selects y; -1 is returned when there is no snapshot or no stored
     * centre.
     */
    private static int getCenterCoordinate(TransitionValues transitionvalues, int axis)
    {
        if (transitionvalues == null)
        {
            return -1;
        }
        int center[] = (int[])transitionvalues.values.get("android:visibilityPropagation:center");
        if (center == null)
        {
            return -1;
        } else
        {
            return center[axis];
        }
    }

    @Override
    public void captureValues(TransitionValues transitionvalues)
    {
        View view = transitionvalues.view;
        // Reuses a visibility already stored under android:visibility:visibility when one is
        // present, and otherwise reads the live view.
        Integer visibility = (Integer)transitionvalues.values.get("android:visibility:visibility");
        if (visibility == null)
        {
            visibility = Integer.valueOf(view.getVisibility());
        }
        transitionvalues.values.put("android:visibilityPropagation:visibility", visibility);
        int location[] = new int[2];
        // The centre is the screen position plus translation plus half the size; for example, left
        // 40, translationX 10 and width 100 give x = 100.
        view.getLocationOnScreen(location);
        location[0] += Math.round(view.getTranslationX());
        location[0] += view.getWidth() / 2;
        location[1] += Math.round(view.getTranslationY());
        location[1] += view.getHeight() / 2;
        transitionvalues.values.put("android:visibilityPropagation:center", location);
    }

    @Override
    public String[] getPropagationProperties()
    {
        return PROPAGATION_PROPERTIES;
    }

    public int getViewVisibility(TransitionValues transitionvalues)
    {
        // Missing data reports View.GONE, so subclasses treat an absent start snapshot as hidden and
        // use the end snapshot.
        if (transitionvalues == null)
        {
            return View.GONE;
        }
        Integer visibility = (Integer)transitionvalues.values.get("android:visibilityPropagation:visibility");
        if (visibility == null)
        {
            return View.GONE;
        } else
        {
            return visibility.intValue();
        }
    }

    public int getViewX(TransitionValues transitionvalues)
    {
        return getCenterCoordinate(transitionvalues, 0);
    }

    public int getViewY(TransitionValues transitionvalues)
    {
        return getCenterCoordinate(transitionvalues, 1);
    }

}
