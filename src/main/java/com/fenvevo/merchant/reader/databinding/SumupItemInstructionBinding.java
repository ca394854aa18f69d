/*
 * Binds one instruction step. bind looks up the number, title and description texts below a
 * LinearLayout root and keeps them as public fields, so an item can be filled in without
 * searching. Nested if blocks here stand in for a labelled block: the first missing view stops the
 * lookups and leads to the throw.
 */
package com.fenvevo.merchant.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvevo.merchant.reader.R;

/** View binding of layout sumup_item_instruction: one numbered step of an instruction list. */
public final class SumupItemInstructionBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView tvInstructionNumber;

    public final TextView tvInstructionTitle;

    public final TextView tvInstructionDescription;

    private SumupItemInstructionBinding(LinearLayout rootView, TextView tvInstructionNumber,
            TextView tvInstructionTitle, TextView tvInstructionDescription) {
        this.rootView = rootView;
        this.tvInstructionNumber = tvInstructionNumber;
        this.tvInstructionTitle = tvInstructionTitle;
        this.tvInstructionDescription = tvInstructionDescription;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SumupItemInstructionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SumupItemInstructionBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only shapes the root's layout parameters here. Attaching is done below when
        // asked, and then the parent must not be null.
        View view = inflater.inflate(R.layout.sumup_item_instruction, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Throws NullPointerException naming the first id the layout lacks. */
    public static SumupItemInstructionBinding bind(View rootView) {
        // id is set again before each lookup and left as it was on a miss, so the throw at the end
        // names the first of the three ids not found.
        int id = R.id.tv_instruction_number;
        TextView tvInstructionNumber = ViewBindings.findChildViewById(rootView, id);
        // Each later lookup runs only when the one before found its view, so a layout missing both
        // title and description reports tv_instruction_title.
        if (tvInstructionNumber != null) {
            id = R.id.tv_instruction_title;
            TextView tvInstructionTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvInstructionTitle != null) {
                id = R.id.tv_instruction_description;
                TextView tvInstructionDescription = ViewBindings.findChildViewById(rootView, id);
                if (tvInstructionDescription != null) {
                    // All three texts were found. The root must be a LinearLayout, or this cast
                    // throws ClassCastException.
                    return new SumupItemInstructionBinding((LinearLayout) rootView,
                            tvInstructionNumber, tvInstructionTitle, tvInstructionDescription);
                }
            }
        }
        // Reached by falling out of any if block whose view was null.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
