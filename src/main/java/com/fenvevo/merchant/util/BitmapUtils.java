package com.fenvevo.merchant.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Map;

/**
 * Picks a screen picture's URL for the device: the backend gives one URL per density bucket
 * ("mdpi" ... "xxxhdpi"); the bucket of the device is taken, else the nearest larger, else the
 * largest there is.
 */
public final class BitmapUtils {
    private static final String[] BUCKETS = {"mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
    private static final int[] DENSITIES = {DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH};

    private BitmapUtils() {
    }

    public static String getImageUrlForScreenConfiguration(Context context, Map imageMap) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        int start = 0;
        while (start < DENSITIES.length - 1 && DENSITIES[start] < density) {
            start++;
        }
        for (int i = start; i < BUCKETS.length; i++) {
            Object url = imageMap.get(BUCKETS[i]);
            if (url != null) {
                return url.toString();
            }
        }
        for (int i = start - 1; i >= 0; i--) {
            Object url = imageMap.get(BUCKETS[i]);
            if (url != null) {
                return url.toString();
            }
        }
        return null;
    }
}
