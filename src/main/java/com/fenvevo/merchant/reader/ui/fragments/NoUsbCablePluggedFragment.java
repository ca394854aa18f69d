/*
 * Same warning screen and close button as NoSoloUsbDeviceFragment, differing only in the status
 * message it returns.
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

public class NoUsbCablePluggedFragment extends PinPlusGenericConnectFragment {
    @Override
    public Drawable getStatusImageBackground() {
        return DrawableUtils.getColoredDrawable(getContext(), R.drawable.generic_circle, com.fenvevo.designlib.circuitui.R.attr.sumupColorNotify);
    }

    @Override
    public Drawable getStatusImageIcon() {
        return AppCompatResources.getDrawable(requireContext(), R.drawable.sumup_vector_warning);
    }

    @Override
    public String getStatusText() {
        // getString needs an attached fragment and throws IllegalStateException otherwise, as
        // requireContext does for the icon.
        return getString(R.string.sumup_no_usb_device);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Casts the parent's view to ViewGroup, which throws if it is not one. The close button is
        // attached to that view, and the view itself is returned.
        getLayoutInflater(bundle).inflate(R.layout.sumup_button_close, (ViewGroup) onCreateView);
        return onCreateView;
    }
}
