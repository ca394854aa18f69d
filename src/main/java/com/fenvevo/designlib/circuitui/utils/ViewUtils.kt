package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

object ViewUtils {

    /**
     * Converts a vector drawable resource to Drawable and applies a tint with a [ColorStateList]
     * @param context a valid context
     * @param drawableResId reference that points to the drawable resource in R file
     * @param colorResId reference that points to a color resource in R file
     */
    @Suppress("SameParameterValue")
    fun getDrawableWithColorStateList(context: Context, @DrawableRes drawableResId: Int, colorResId: Int): Drawable {
        val vectorDrawable = VectorDrawableCompat.create(context.resources, drawableResId, null)
            ?: throw IllegalStateException("Unable to resolve vector drawable")
        return applyColorStateListOnDrawable(context, vectorDrawable, colorResId)
    }

    /**
     * Tints an already inflated drawable with a [ColorStateList]
     * @param context a valid context
     * @param drawable an already inflated drawable
     * @param colorResId reference that points to a color resource in R file
     */
    fun getDrawableWithColorStateList(context: Context, drawable: Drawable?, @ColorRes colorResId: Int): Drawable? =
        drawable?.let {
            applyColorStateListOnDrawable(context, it, colorResId)
        }

    /**
     * Mutating the wrapped drawable gives it its own state, so the tint does not reach other
     * drawables loaded from the same resource.
     */
    fun applyColorStateListOnDrawable(context: Context, drawable: Drawable, @ColorRes colorResId: Int): Drawable =
        DrawableCompat.wrap(drawable).mutate().also { colorDrawable ->
            val color = AppCompatResources.getColorStateList(context, colorResId)
            DrawableCompat.setTintList(colorDrawable, color)
        }

    @ColorInt
    fun getColorFromAttr(context: Context, @AttrRes attrResId: Int): Int {
        val typedValue = TypedValue()
        // Passing true follows references to the final value. The result is a colour only when the
        // attribute resolves to one; if it does not resolve, the fresh TypedValue's data is
        // returned.
        context.theme.resolveAttribute(attrResId, typedValue, true)
        return typedValue.data
    }

    fun View.visible(isVisible: Boolean) {
        visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun pxToSp(resources: Resources, px: Float): Float = px / scaledDensity(resources)

    /**
     * For example, density 2.0 turns 8 dp into 16 px.
     */
    fun dpToPx(resources: Resources, dp: Int): Float = resources.displayMetrics.density * dp

    private fun scaledDensity(resources: Resources): Float {
        val density = resources.displayMetrics.scaledDensity
        // Falls back to 1 so pxToSp never divides by zero.
        return if (density == 0f) 1f else density
    }

    fun getDrawable(context: Context, @DrawableRes drawableRes: Int): Drawable {
        val drawable = AppCompatResources.getDrawable(context, drawableRes) ?: error("Unable to resolve drawable")
        return DrawableCompat.wrap(drawable)
    }

    fun obtainDimenAttributeValueInPx(context: Context, @AttrRes attrRes: Int): Float {
        val ta = context.obtainStyledAttributes(intArrayOf(attrRes))
        return try {
            // Returns -1 when the theme does not define the attribute.
            ta.getDimension(0, -1f)
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the dimension
            // throws.
            ta.recycle()
        }
    }
}
