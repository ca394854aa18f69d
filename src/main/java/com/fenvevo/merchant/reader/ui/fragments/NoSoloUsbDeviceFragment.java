/*
 * Shows a warning status screen for a missing USB device. It supplies the background, icon and
 * message that the PinPlusGenericConnectFragment parent asks for, then adds a close button to the
 * parent's view.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.util.DrawableUtils;

public class NoSoloUsbDeviceFragment extends PinPlusGenericConnectFragment {
    @Override
    public Drawable getStatusImageBackground() {
        // getContext() may be null before the fragment is attached, whereas requireContext(), used
        // for the icon, throws instead. The last argument is a theme attribute id, not a color
        // value.
        return DrawableUtils.getColoredDrawable(getContext(), R.drawable.generic_circle, com.fenvevo.designlib.circuitui.R.attr.sumupColorNotify);
    }

    @Override
    public Drawable getStatusImageIcon() {
        return AppCompatResources.getDrawable(requireContext(), R.drawable.sumup_vector_warning);
    }

    @Override
    public String getStatusText() {
        return getString(R.string.sumup_no_air_usb_device);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The parent's view must be a ViewGroup or the cast throws. Because a root is given,
        // inflate attaches the close button layout to that view, so the same view is returned.
        getLayoutInflater(bundle).inflate(R.layout.sumup_button_close, (ViewGroup) onCreateView);
        return onCreateView;
    }
}
