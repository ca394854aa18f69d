/*
 * Builds InspectionAdapter rows with InputRow.create and binds them into view holders by hand,
 * with no RecyclerView. Each test then checks that clicks and text edits update the row's string
 * value and call its change callback. A FragmentActivity with a headless Fragment is set up first,
 * since the adapter is constructed with a fragment.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.common.data.workshift.inspection.item.BoolInputItem;
import com.cyridor.common.data.workshift.inspection.item.InputItem;
import com.cyridor.common.data.workshift.inspection.item.StringInputItem;
import com.cyridor.dispatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Inspection answers are edited in their rows and stored back as strings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InspectionAdapterTest {
    private FragmentActivity activity;
    private Fragment fragment;
    private final List<InspectionAdapter.InputRow> rows = new ArrayList<>();
    private int changes;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        // commitNow attaches the fragment at once, so it is added before any adapter is built.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "inspection").commitNow();
    }

    private InspectionAdapter.InputRow row(InputItem item, String key, String value, boolean editable) {
        item.key = key;
        // The label is the upper-cased key, which is what the bound label view is checked against.
        item.label = key.toUpperCase();
        // Every row shares one callback that counts changes in the changes field.
        InspectionAdapter.InputRow row = InspectionAdapter.InputRow.create(item, value, editable, () -> changes++);
        rows.add(row);
        return row;
    }

    private RecyclerView.ViewHolder bound(InspectionAdapter adapter, int position) {
        // A holder is created for the row's view type under a throwaway parent and bound straight
        // away, standing in for what a RecyclerView would do.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void checkBoxRowTogglesItsStoredAnswer() {
        InspectionAdapter.InputRow brakes = row(new BoolInputItem(), "brakes", "true", true);
        InspectionAdapter adapter = new InspectionAdapter(rows, fragment);

        View item = bound(adapter, 0).itemView;
        CheckBox box = item.findViewById(R.id.fragment_inspection_item_checkbox_value);
        assertEquals("BRAKES", ((TextView) item.findViewById(R.id.fragment_inspection_item_tv_label)).getText().toString());
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.fragment_inspection_item_et_string_value).getVisibility());
        assertTrue(box.isChecked());

        // Clicking the whole row, not only the box, flips the stored answer from true to false and
        // notifies once.
        item.performClick();
        assertEquals("false", brakes.getValue());
        assertEquals(1, changes);
    }

    @Test
    public void readOnlyRowIgnoresClicks() {
        InspectionAdapter.InputRow lights = row(new BoolInputItem(), "lights", "false", false);
        InspectionAdapter adapter = new InspectionAdapter(rows, fragment);

        View item = bound(adapter, 0).itemView;
        // The row was created with editable false, so the click changes neither the value nor the
        // counter.
        item.performClick();

        assertEquals("false", lights.getValue());
        assertEquals(0, changes);
    }

    @Test
    public void textRowStoresTypedText() {
        InspectionAdapter.InputRow notes = row(new StringInputItem(), "notes", "", true);
        InspectionAdapter adapter = new InspectionAdapter(rows, fragment);
        // An empty string counts as no value.
        assertFalse(notes.hasValue());

        View item = bound(adapter, 0).itemView;
        EditText text = item.findViewById(R.id.fragment_inspection_item_et_string_value);
        // Text set on the field is written straight into the row's value.
        text.setText("worn tyre");

        assertEquals("worn tyre", notes.getValue());
        assertTrue(notes.hasValue());
    }

    @Test
    public void recycledTextRowNotifiesOncePerEdit() {
        row(new StringInputItem(), "notes", "", true);
        InspectionAdapter.InputRow remarks = row(new StringInputItem(), "remarks", "ok", true);
        InspectionAdapter adapter = new InspectionAdapter(rows, fragment);
        RecyclerView.ViewHolder holder = bound(adapter, 0);
        // The counter is reset, so only the rebinding and the edit below are counted.
        changes = 0;

        // Rebinding the same holder to row 1 must not count as a change. The later edit must reach
        // remarks alone and notify once, not once per bind.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(0, changes);
        ((EditText) holder.itemView.findViewById(R.id.fragment_inspection_item_et_string_value)).setText("dent");

        assertEquals("dent", remarks.getValue());
        assertEquals(1, changes);
    }
}
