/*
 * Styles a MaterialButton once, in `init`, as a transparent single-line button whose text and
 * start or end icon share one color state list. Because `init` runs after the super constructor,
 * XML-supplied text, icon and icon gravity are already applied when it reads them. The icon is
 * wrapped so that it has a fixed size. Text longer than the limit is only logged, at construction
 * time.
 */
package com.fenvevo.designlib.soloui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity

import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources

import com.google.android.material.button.MaterialButton
import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.utils.ViewUtils
import com.fenvevo.designlib.soloui.R

class SumUpSoloButtonNano : MaterialButton {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // The theme attribute is resolved to its raw `data` value and used as the background
        // color.
        val transparentColor = ViewUtils.getColorFromAttr(
            context,
            com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Transparent
        )
        setBackgroundColor(transparentColor)

        gravity = Gravity.CENTER
        maxLines = MAX_LINES
        isAllCaps = false

        isClickable = true
        isFocusable = true

        textSize = ViewUtils.pxToSp(resources, resources.getDimension(R.dimen.solo_ui_button_nano_text_size))

        // The width is read in pixels from the theme attribute and truncated to Int.
        maxWidth = ViewUtils.obtainDimenAttributeValueInPx(
            context,
            R.attr.sumupButtonMaxWidth
        ).toInt()

        // Setting both the TextView limit and the View minimum makes them agree.
        context.getDimensionAsInt(R.dimen.button_min_width).let {
            minWidth = it
            minimumWidth = it
        }

        context.getDimensionAsInt(R.dimen.solo_ui_button_nano_padding).let { paddingHorizontal ->
            setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
        }

        // One color list feeds both the text color and the icon tint, so they change state
        // together.
        val colorResId = R.color.sumup_btn_solo_nano_colors
        updateTextColor(colorResId)
        updateIconConfiguration(colorResId)

        checkTextLength()
    }

    private fun updateTextColor(@ColorRes colorRes: Int) {
        setTextColor(AppCompatResources.getColorStateList(context, colorRes))
    }

    private fun updateIconConfiguration(@ColorRes colorResId: Int) {
        // Only icons placed at the start or end are configured
        if (iconGravity != MaterialButton.ICON_GRAVITY_START && iconGravity != MaterialButton.ICON_GRAVITY_END) return

        iconPadding = context.getDimensionAsInt(R.dimen.solo_ui_button_nano_text_margin)
        icon?.let { resizeIcon(it) }
        updateIconColor(colorResId)
    }

    private fun updateIconColor(@ColorRes colorRes: Int) {
        iconTint = AppCompatResources.getColorStateList(context, colorRes)
    }

    private fun resizeIcon(icon: Drawable) {
        val size = context.getDimensionAsInt(R.dimen.solo_ui_button_nano_icon_size)
        // Wrapping the icon in a single-layer LayerDrawable lets `setLayerSize` force it to `size`
        // by `size`, whatever its intrinsic dimensions.
        val layerDrawable = LayerDrawable(arrayOf(icon)).apply {
            setLayerSize(0, size, size)
        }
        // This replaces the button's icon, and the tint applied afterwards in
        // `updateIconConfiguration` lands on the wrapper.
        this.icon = layerDrawable
    }

    private fun checkTextLength() {
        // The check only logs and does not truncate; it runs once, so text set later through
        // `setText` is not checked.
        if (text.length > MAX_TEXT_LENGTH) {
            Log.e("Button text cannot exceed 20 characters")
        }
    }

    companion object {
        private const val MAX_LINES = 1
        private const val MAX_TEXT_LENGTH = 20
    }
}
