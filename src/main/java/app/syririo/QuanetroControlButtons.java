/*
 * Maps five QuanetroControl values to string resources through addLabel. QuanetroButtonsController
 * combines this labeler with the job-button labels in a CompositeLabeler.
 */
package app.syririo;

import android.content.Context;

import com.cyridor.common.data.config.menu.QuanetroButton;
import com.cyridor.dispatch.R;

import labels.EnumLabeler;

/**
 * Supplies the display labels for the quanetro control buttons.
 */
public class QuanetroControlButtons extends EnumLabeler<QuanetroButton.QuanetroControl> {

    public QuanetroControlButtons(Context context) {
        super(context, QuanetroButton.QuanetroControl.class);

        addLabel(QuanetroButton.QuanetroControl.start, R.string.Start);
        addLabel(QuanetroButton.QuanetroControl.stop, R.string.Stop);
        addLabel(QuanetroButton.QuanetroControl.pause, R.string.Pause);
        addLabel(QuanetroButton.QuanetroControl.wait, R.string.Wait);
        // The clear control shows the Reset string rather than one named after clear.
        addLabel(QuanetroButton.QuanetroControl.clear, R.string.Reset);
    }
}
