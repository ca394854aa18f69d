package com.fenvevo.merchant.reader.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.reader.R;

/**
 * A status screen of the reader connection: a status icon on its coloured background above the
 * status text, each given by the screen; the root is a ViewGroup screens may add views to.
 */
public abstract class PinPlusGenericConnectFragment extends Fragment {

    public abstract Drawable getStatusImageBackground();

    public abstract Drawable getStatusImageIcon();

    public abstract String getStatusText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.instruction_generic_status, container, false);
        ImageView status = root.findViewById(R.id.iv_status);
        status.setImageDrawable(getStatusImageIcon());
        status.setBackground(getStatusImageBackground());
        ((TextView) root.findViewById(R.id.tv_status)).setText(getStatusText());
        return root;
    }
}
