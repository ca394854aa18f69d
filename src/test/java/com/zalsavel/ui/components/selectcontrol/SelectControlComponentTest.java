/*
 * Checks the select control's checked state and its hint. Clicks toggle the state. Listeners hear
 * only calls that really change it. The hint view is shown or hidden by whether hint text is set.
 */
package com.zalsavel.ui.components.selectcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import com.cyridor.dispatch.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A select control tells its listeners of each real change of its checked state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectControlComponentTest {

    @Test
    public void clickTogglesAndListenersHearOnlyRealChanges() {
        // The control is inflated under the app theme through a ContextThemeWrapper around the
        // test application.
        SelectControlComponent control = new SelectControlComponent(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<Boolean> heard = new ArrayList<>();
        control.addOnCheckedChangeListener((view, isChecked) -> heard.add(isChecked));

        control.performClick();
        control.setChecked(true);
        control.performClick();

        // Trace: the first click turns the control on (heard true), setChecked(true) changes
        // nothing (nothing heard), the second click turns it off (heard false). That gives two
        // reports and a final state of unchecked.
        assertFalse(control.isChecked());
        assertEquals(2, heard.size());
        assertTrue(heard.get(0));
        assertFalse(heard.get(1));
    }

    @Test
    public void hintIsHiddenWhenEmpty() {
        SelectControlComponent control = new SelectControlComponent(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        control.setHintText("Shown");
        assertEquals(android.view.View.VISIBLE, control.getHintTextView().getVisibility());
        // Clearing the hint with null hides its view with GONE, not INVISIBLE, so it takes no
        // space.
        control.setHintText(null);
        assertEquals(android.view.View.GONE, control.getHintTextView().getVisibility());
    }
}
