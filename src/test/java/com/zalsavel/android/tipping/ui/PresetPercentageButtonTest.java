/*
 * Builds the preset button on the Robolectric application with no attribute set and checks that
 * construction alone gives it exactly two children, both found through the ids held in Ids, and a
 * background.
 */
package com.zalsavel.android.tipping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import tippingres.Ids;

/** The button inflates its layout through the id holders and finds its two texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetPercentageButtonTest {
    @Test
    public void inflatesTitleAndValueThroughTheHolders() {
        // With a null attribute set, the two texts and the background can only come from what the
        // constructor itself inflates and sets.
        PresetPercentageButton button = new PresetPercentageButton(RuntimeEnvironment.getApplication(), null);

        assertEquals(2, button.getChildCount());
        TextView title = button.findViewById(Ids.TITLE);
        TextView value = button.findViewById(Ids.VALUE);
        assertNotNull(title);
        assertNotNull(value);
        assertNotNull(button.getBackground());
    }
}
