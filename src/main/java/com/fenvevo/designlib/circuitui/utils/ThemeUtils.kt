package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

object ThemeUtils {

    /**
     * The colour the context's theme gives [attrResId]; an attribute holding a colour resource is
     * resolved through it. An attribute the theme lacks gives 0 (transparent).
     */
    @JvmStatic
    @ColorInt
    fun getColorFromThemeAttribute(@AttrRes attrResId: Int, context: Context): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attrResId, value, true)) return 0
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
