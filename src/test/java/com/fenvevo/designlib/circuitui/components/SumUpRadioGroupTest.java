/*
 * Sets up a SumUpRadioGroup with two items and taps the description text of the second row, then
 * checks that the click callback received only that item and that both the item and the group
 * report it selected.
 */
package com.fenvevo.designlib.circuitui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.fenvevo.designlib.circuitui.R;
import com.fenvevo.designlib.circuitui.models.SumUpRadioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A Circuit UI radio group reports a tap anywhere on a row and selects that row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SumUpRadioGroupTest {

    @Test
    public void tappingARowsDescriptionReportsTheClickAndSelectsTheRow() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CircuitUITheme);
        SumUpRadioGroup group = new SumUpRadioGroup(context);
        List<SumUpRadioItem> clicked = new ArrayList<>();
        SumUpRadioItem card = new SumUpRadioItem("card", "Card", null, true);
        SumUpRadioItem cash = new SumUpRadioItem("cash", "Cash", "Paid to the driver", false);
        // The lambdas return null because the callbacks expect a value; the first one records each
        // item it is given.
        group.setup(Arrays.asList(card, cash), false, item -> { clicked.add(item); return null; }, item -> null);

        ViewGroup rows = group.findViewById(R.id.radio_buttons_view_group);
        // Row index 1 is cash, following the order of the list given to setup; the tap lands on
        // its description, not its radio button.
        rows.getChildAt(1).findViewById(R.id.item_description).performClick();

        // List equality means exactly one click was reported, and it was cash.
        assertEquals(Arrays.asList(cash), clicked);
        assertTrue(cash.getSelected());
        assertEquals(cash, group.getSelectedItem());
    }
}
