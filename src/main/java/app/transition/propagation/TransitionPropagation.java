/*
 * Contract for propagations: capture per-view values, name the keys they store, and compute a
 * start delay from the start and end snapshots.
 */
package app.transition.propagation;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public abstract class TransitionPropagation
{

    public TransitionPropagation()
    {
    }

    public abstract void captureValues(TransitionValues transitionvalues);

    public abstract String[] getPropagationProperties();

    public abstract long getStartDelay(ViewGroup viewgroup, Transition transition, TransitionValues startValues, TransitionValues endValues);
}
