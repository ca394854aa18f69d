/*
 * Checks OptionsAdapter's tap handling for the two select types on three options: Cash selected,
 * Card with a subtitle, and Invoice disabled. The tests either bind rows by hand through
 * onCreateViewHolder and onBindViewHolder or lay out a real RecyclerView, then call performClick
 * on a row's itemView. The adapter changes the states of the OttoSelectOption objects it was
 * given, so the tests read those objects back as well as getSelectedOptions and the bound views.
 */
package ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.zalsavel.ui.components.select.OttoSelectOption;
import com.zalsavel.ui.components.selectcontrol.SelectControlComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tapping rows of the select dialog's list changes the options' states by the select type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OptionsAdapterTest {

    /**
     * Wrapped in AppTheme so the row layouts can resolve theme attributes when they are inflated.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Collects the options passed to the tap listener, in tap order.
     */
    private final List<OttoSelectOption> tapped = new ArrayList<>();

    private static List<OttoSelectOption> options() {
        // Builds new options with random ids on each call, because the adapter changes their
        // states in place.
        return Arrays.asList(
                new OttoSelectOption("Cash", null, null, OptionState.SELECTED, UUID.randomUUID()),
                new OttoSelectOption("Card", "Reader needed", null, OptionState.DEFAULT, UUID.randomUUID()),
                new OttoSelectOption("Invoice", null, null, OptionState.DISABLED, UUID.randomUUID()));
    }

    /** Binds every row and returns them. */
    private List<RecyclerView.ViewHolder> rows(OptionsAdapter adapter, int count) {
        FrameLayout parent = new FrameLayout(context);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every row uses view type 0, and the FrameLayout only serves as the parent passed to
            // onCreateViewHolder.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    @Test
    public void singleSelectionMovesToTheTappedRow() {
        List<OttoSelectOption> options = options();
        OptionsAdapter adapter = new OptionsAdapter(context, options, SelectType.SINGLE,
                (option, position) -> tapped.add(option));
        List<RecyclerView.ViewHolder> rows = rows(adapter, 3);

        // Card replaces Cash as the only selection.
        rows.get(1).itemView.performClick();

        assertEquals(Arrays.asList(options.get(1)), adapter.getSelectedOptions());
        // The previously selected Cash goes back to DEFAULT, not DISABLED, so its row stays
        // enabled.
        assertEquals(OptionState.DEFAULT, options.get(0).getState());
        // The listener receives the tapped option once.
        assertEquals(Arrays.asList(options.get(1)), tapped);
        assertTrue(rows.get(0).itemView.isEnabled());
    }

    @Test
    public void singleSelectionRedrawsTheOldAndTheTappedRow() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // No listener is passed; the adapter takes null here.
        list.setAdapter(new OptionsAdapter(context, options(), SelectType.SINGLE, null));
        // Measure and layout at a fixed 1080x1920 make the RecyclerView create and bind its rows,
        // so getChildAt returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(1).performClick();
        // A second pass applies the item changes the click notified and rebinds the affected rows
        // before they are read back.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertFalse(((OptionsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).getListItemComponent().isSelected());
        assertTrue(((OptionsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1)).getListItemComponent().isSelected());
    }

    @Test
    public void multipleSelectionTogglesEachRowAndItsControl() {
        List<OttoSelectOption> options = options();
        OptionsAdapter adapter = new OptionsAdapter(context, options, SelectType.MULTIPLE, null);
        // Only Cash and Card are bound, since the disabled Invoice row is not needed here.
        List<RecyclerView.ViewHolder> rows = rows(adapter, 2);

        // Card toggles on, then Cash, which started SELECTED, toggles off, leaving Card as the
        // only selection.
        rows.get(1).itemView.performClick();
        rows.get(0).itemView.performClick();

        assertEquals(Arrays.asList(options.get(1)), adapter.getSelectedOptions());
        // The SelectControlComponent is the first child of the row's trailing primary container
        // and follows the option's state.
        SelectControlComponent control = (SelectControlComponent)
                ((OptionsAdapter.ViewHolder) rows.get(1)).getListItemComponent().getTrailingPrimaryContainer().getChildAt(0);
        assertTrue(control.isChecked());
    }
}
