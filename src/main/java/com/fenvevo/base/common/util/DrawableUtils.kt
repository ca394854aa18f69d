/*
 * Loads a drawable resource and tints it with the color read from the given theme attribute. The
 * drawable is wrapped through DrawableCompat before tinting, and the !! throws if the resource
 * cannot be loaded.
 */
package com.fenvevo.base.common.util

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

fun getColoredDrawable(context: Context, drawableResId: Int, colorAttributeResId: Int): Drawable {
    val drawable = AppCompatResources.getDrawable(context, drawableResId)!!
    val wrapped = DrawableCompat.wrap(drawable)

    return wrapped.also {
        DrawableCompat.setTint(
            it,
            ThemeUtils.getColorFromThemeAttribute(colorAttributeResId, context),
        )
    }
}
