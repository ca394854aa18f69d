package com.fenvevo.merchant.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Colours of the screen's theme.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The colour the theme gives the attribute; black when the theme has none. */
    public static int getColorFromThemeAttribute(int attr, Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0xFF000000;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }
}
