/*
 * Checks that InstructionsAdapter numbers each row by its position and hides the description when
 * an instruction has none. A real RecyclerView with a linear layout is measured and laid out at
 * 480 by 1600 pixels so that both rows get bound. Each row's view is then read back through its
 * view binding.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.databinding.SumupItemInstructionBinding;
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstructionsAdapterTest {

    @Test
    public void stepsAreNumberedByRowAndADescriptionlessStepHidesItsDescription() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        InstructionsAdapter adapter = new InstructionsAdapter();
        list.setAdapter(adapter);
        // Two instructions: the first has a title and a description resource, the second has a
        // title and a null description.
        adapter.submitList(Arrays.asList(
                new Instruction(R.string.sumup_reset_bluetooth, R.string.sumup_turn_bluetooth_off_on),
                new Instruction(R.string.sumup_btn_scan, null)));
        // Without an explicit measure and layout no view holders are created, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        SumupItemInstructionBinding first = SumupItemInstructionBinding.bind(
                list.findViewHolderForAdapterPosition(0).itemView);
        SumupItemInstructionBinding second = SumupItemInstructionBinding.bind(
                list.findViewHolderForAdapterPosition(1).itemView);

        // The number text is the prefix template filled with the one-based row number as a string,
        // so position 0 shows "1".
        assertEquals(context.getString(R.string.sumup_bt_instruction_title_prefix, "1"),
                first.tvInstructionNumber.getText().toString());
        assertEquals(context.getString(R.string.sumup_turn_bluetooth_off_on),
                first.tvInstructionDescription.getText().toString());
        assertEquals(View.VISIBLE, first.tvInstructionDescription.getVisibility());
        assertEquals(context.getString(R.string.sumup_bt_instruction_title_prefix, "2"),
                second.tvInstructionNumber.getText().toString());
        // With no description, the title still shows its own text.
        assertEquals(context.getString(R.string.sumup_btn_scan), second.tvInstructionTitle.getText().toString());
        // The description is GONE rather than INVISIBLE, so a row without one leaves no space for
        // it.
        assertEquals(View.GONE, second.tvInstructionDescription.getVisibility());
    }
}
