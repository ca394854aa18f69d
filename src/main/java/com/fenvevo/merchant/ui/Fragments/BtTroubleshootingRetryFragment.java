/*
 * Troubleshooting screen that builds a status view naming the reader by the serial suffix of a
 * stored device name, shown with a warning icon on a circle colored with the warning color. The
 * right button finishes the activity with no result set, and the left button finishes it with
 * RESULT_OK and a "new_air_setup" extra set to true for the caller to read.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.ReaderUtils;
import com.fenvevo.readerlib.model.ReaderType;

public class BtTroubleshootingRetryFragment extends BtTroubleshootingFragment {
    public static BtTroubleshootingRetryFragment newInstance() {
        return new BtTroubleshootingRetryFragment();
    }

    /**
     * Creates the status instruction view telling that the reader was not found.
     */
    @Override
    protected View createInstructionView(ViewGroup root) {
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.instruction_generic_status, root, false);
        // The suffix of the saved device name for this reader type fills the placeholder in the
        // status message.
        String serialLastFour = ReaderUtils.getSerialSuffix(CoreState.Instance().getUserPreferences().getPinPlusBluetoothDeviceName(ReaderType.PINPLUS_AIR));
        TextView textView = parent.findViewById(R.id.tv_status);
        String string = getString(R.string.sumup_troubleshooting_reader_not_found, serialLastFour);
        textView.setText(string);

        ImageView ivStatus = parent.findViewById(R.id.iv_status);
        ivStatus.setImageDrawable(getTroubleshootingImageIcon());
        ivStatus.setBackground(getTroubleshootingImageBackground());

        return parent;
    }

    @Override
    protected int getRightButtonText() {
        return R.string.sumup_button_retry;
    }

    @Override
    protected int getLeftButtonText() {
        return R.string.sumup_pax_setup_add_terminal;
    }

    @Override
    protected int getRightButtonLayout() {
        return R.layout.button_setup_primary;
    }

    @Override
    protected int getLeftButtonLayout() {
        return R.layout.button_setup_secondary;
    }

    @Override
    protected void handleRightButtonClick() {
        // Retry closes without setting an explicit result, unlike the left button.
        Log.i("Right button clicked");
        getActivity().finish();
    }

    @Override
    protected void handleLeftButtonClick() {
        Log.i("Left button clicked");
        // The boolean extra is the only data returned, and setResult must run before finish for
        // the caller to receive it.
        Intent result = new Intent();
        result.putExtra("new_air_setup", true);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    protected Drawable getTroubleshootingImageIcon() {
        return VectorDrawableCompat.create(getResources(), R.drawable.sumup_vector_warning, null);
    }

    @Override
    protected Drawable getTroubleshootingImageBackground() {
        // Tints the generic circle drawable with the color from the theme's warning attribute.
        return DrawableUtils.getColoredDrawable(getContext(), R.drawable.generic_circle, R.attr.sumupColorWarning);
    }
}
