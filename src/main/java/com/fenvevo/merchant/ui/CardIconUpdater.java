/*
 * Shows an accessory icon in an ImageView, chosen from a list of accessories by matching user
 * input. The constructor injects the image loader and maps each accessory that has images to the
 * URL best suited to the screen. It remembers the accessory without a regex as the default and
 * shows it. updateDrawableForInput picks the last accessory whose pattern finds a match in the
 * input, falling back to the default, and loads that icon.
 */
package com.fenvevo.merchant.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.serverdriven.model.Accessory;
import com.fenvevo.merchant.util.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.inject.Inject;

import oc.ImageLoader;

public class CardIconUpdater {

    @Inject
    ImageLoader mImageLoader;

    private final List<Accessory> mAccessories;
    private Map<Accessory, String> mAccessoryIcons;
    private final Context mContext;
    private final ImageView mImageView;

    private Accessory mDefaultAccessory;

    public CardIconUpdater(Context context, ImageView imageView, List<Accessory> accessories) {
        // Injection must come first, because populateIconView below already uses mImageLoader.
        CoreState.Instance().inject(this);
        mAccessories = accessories;
        mContext = context;
        mImageView = imageView;
        populateIconView();
    }

    private void decodeDrawable() {
        mAccessoryIcons = new HashMap<>();
        for (Accessory accessory : mAccessories) {
            if (accessory.getImageMultiRes() != null) {
                mAccessoryIcons.put(accessory, getIconUrl(accessory.getImageMultiRes()));
                // If several accessories with images lack a regex, the last one becomes the
                // default.
                if (accessory.getRegex() == null) {
                    mDefaultAccessory = accessory;
                }
            }
        }
    }

    private String getIconUrl(Map<String, String> imageResolutions) {
        return BitmapUtils.getImageUrlForScreenConfiguration(mContext, imageResolutions);
    }

    private void populateIconView() {
        decodeDrawable();
        setAccessoryIcon(mDefaultAccessory);
    }

    private void setAccessoryIcon(Accessory accessory) {
        // An accessory without images is not in the map and changes nothing. The view is only ever
        // made visible here, never hidden.
        if (accessory != null && mAccessoryIcons.containsKey(accessory)) {
            mImageView.setVisibility(View.VISIBLE);

            String url = mAccessoryIcons.get(accessory);
            // Only URLs starting with "http" are loaded; any other value leaves the previous image
            // in place.
            if (url != null && url.startsWith("http")) {
                mImageLoader.load(url, mImageView);
            }
        }
    }

    public void updateDrawableForInput(String input) {
        // Start from the default accessory; the last matching accessory wins
        Accessory iconToSet = mDefaultAccessory;
        for (Accessory accessory : mAccessories) {
            if (accessory.getRegexPattern() != null) {
                final Matcher matcher = accessory.getRegexPattern().matcher(input);
                // find matches anywhere in the input; for example, pattern "4" matches "14111".
                if (matcher.find()) {
                    iconToSet = accessory;
                }
            }
        }

        setAccessoryIcon(iconToSet);
    }
}
