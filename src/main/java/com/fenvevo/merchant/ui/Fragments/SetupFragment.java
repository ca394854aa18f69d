/*
 * onCreateView inflates the shared set-up layout and puts the step's instruction view into its
 * container. It then inflates the left and right buttons from the step's layouts, gives them fixed
 * ids and the step's texts, and passes their clicks on to the step's handlers. The getters are
 * called each time the view is made, and the left button is added first.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.R;

/**
 * A reader set-up step: the instruction view the step makes, and two buttons below it, each in
 * the layout and with the text the step gives, whose clicks the step handles.
 */
public abstract class SetupFragment extends Fragment {

    /**
     * The container is given for layout parameters only; the returned view must have no parent,
     * since it is added to that container right away.
     */
    protected abstract View createInstructionView(ViewGroup root);

    /**
     * Both texts are string resource ids, passed to setText(int).
     */
    protected abstract int getRightButtonText();

    protected abstract int getLeftButtonText();

    /**
     * Both layouts are layout resource ids whose root must be a Button, or the cast in
     * onCreateView throws ClassCastException.
     */
    protected abstract int getRightButtonLayout();

    protected abstract int getLeftButtonLayout();

    protected abstract void handleRightButtonClick();

    protected abstract void handleLeftButtonClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setup, container, false);
        ViewGroup instruction = root.findViewById(R.id.setup_instruction_container);
        instruction.addView(createInstructionView(instruction));

        ViewGroup buttons = root.findViewById(R.id.setup_buttons);
        // Inflated without attaching, so the button is created with layout parameters for the
        // buttons container and is then added by hand below.
        Button left = (Button) inflater.inflate(getLeftButtonLayout(), buttons, false);
        // The fixed id replaces any id the step's layout gives, so the left button always has the
        // same id.
        left.setId(R.id.setup_button_left);
        left.setText(getLeftButtonText());
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLeftButtonClick();
            }
        });
        buttons.addView(left);

        Button right = (Button) inflater.inflate(getRightButtonLayout(), buttons, false);
        right.setId(R.id.setup_button_right);
        right.setText(getRightButtonText());
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRightButtonClick();
            }
        });
        buttons.addView(right);
        return root;
    }
}
