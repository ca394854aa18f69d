package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * @param drawable that should be drawn on top of the text
 * @param context context necessary to convert dp to px
 * @param topPadding padding between icon and text, in dp
 */
class TopCompoundDrawable(
    private val drawable: Drawable,
    private val context: Context,
    private val topPadding: Int = 0,
) : BitmapDrawable() {
    override fun draw(canvas: Canvas) {
        // The canvas arrives centred on the text. Shifting up by half the canvas minus half the
        // icon puts the icon's top at the canvas top. For example, a 100 px canvas and a 24 px
        // icon shift up 38 px.
        val compoundPadding = canvas.height / 2 - (drawable.intrinsicHeight / 2)
        val topPaddingPx = ViewUtils.dpToPx(context.resources, topPadding)
        // The translation is undone after drawing so it does not move anything drawn later on the
        // same canvas.
        canvas.save()
        canvas.translate(0f, -compoundPadding + topPaddingPx)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getIntrinsicHeight(): Int {
        return drawable.intrinsicHeight
    }

    override fun getIntrinsicWidth(): Int {
        return drawable.intrinsicWidth
    }
}
