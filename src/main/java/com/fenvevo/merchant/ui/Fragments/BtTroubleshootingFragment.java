/*
 * Base for troubleshooting setup screens. Subclasses supply the status icon and its background,
 * and this class adds a close button on top of the view that SetupFragment builds. The close
 * button triggers the activity's back handling and, when the feature flag is on, is tinted with
 * the theme's colorPrimary.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ThemeUtils;

public abstract class BtTroubleshootingFragment extends SetupFragment {
    /**
     * Subclasses place this icon in their own views; this class never calls it.
     */
    protected abstract Drawable getTroubleshootingImageIcon();

    protected abstract Drawable getTroubleshootingImageBackground();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Passing result as the root attaches the close button layout to it, which requires result
        // to be a ViewGroup for the cast and makes btn_close findable on result below.
        getLayoutInflater(savedInstanceState).inflate(R.layout.button_close, (ViewGroup) result);
        ImageView buttonClose = result.findViewById(R.id.btn_close);
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0"))
            buttonClose.setColorFilter(ThemeUtils.getColorFromThemeAttribute(R.attr.colorPrimary, getContext()));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return result;
    }
}
