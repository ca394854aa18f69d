package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

object ThemeUtils {

    /**
     * The colour the context's theme gives [attrResId]; an attribute holding a colour resource is
     * resolved through it. An attribute the theme lacks gives 0 (transparent).
     */
    @JvmStatic
    @ColorInt
    fun getColorFromThemeAttribute(@AttrRes attrResId: Int, context: Context): Int =
        resolveColor(attrResId, context) ?: 0

    /**
     * As above, but an attribute the context's theme lacks is read from [fallbackTheme].
     */
    @JvmStatic
    @ColorInt
    fun getColorFromThemeAttribute(@AttrRes attrResId: Int, context: Context, @StyleRes fallbackTheme: Int): Int =
        resolveColor(attrResId, context)
            ?: resolveColor(attrResId, ContextThemeWrapper(context, fallbackTheme))
            ?: 0

    private fun resolveColor(@AttrRes attrResId: Int, context: Context): Int? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attrResId, value, true)) return null
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
