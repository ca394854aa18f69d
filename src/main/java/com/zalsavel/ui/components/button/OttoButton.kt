/*
 * Material button that reads its size and style from XML attributes during construction and
 * applies them together with fixed typography, padding, icon placement and an accessible touch
 * target. Construction runs loadAttributes and then setUp, which applies size, style and defaults
 * in that order. applyStyle and applySize stay public, so a caller can switch the style or size
 * after construction. The corner radius is derived from the measured height at the first layout,
 * which gives the button a pill shape.
 */
package com.zalsavel.ui.components.button

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.google.android.material.button.MaterialButton

import app.ui.button.ButtonAttr
import app.ui.button.ButtonSize
import app.ui.button.ButtonStyle
import ui.ext.resetPaintFlags
import ui.ext.setAccessibleTouchTarget
import ui.ext.underline
import res.R

class OttoButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MaterialButton(context, attrs, defStyleAttr) {

    /**
     * Assigned in loadAttributes before setUp reads it. setUp depends on this order, because
     * reading the lateinit property first would throw.
     */
    private lateinit var componentAttributes: ButtonAttr

    init {
        loadAttributes(attrs)
        setUp()
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoButton)
        componentAttributes = ButtonAttr(typedArray)
    }

    private fun setUp() {
        applySize(componentAttributes.size)
        applyStyle(componentAttributes.style)
        applyDefaults()
        setAccessibleTouchTarget()
    }

    private fun applyDefaults() {
        isAllCaps = false
        isClickable = true
        typeface = ResourcesCompat.getFont(context, R.font.button_font)
        letterSpacing = 0f
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.button_horizontal_padding)
        // Only the horizontal padding is replaced from the dimension resource. The top and bottom
        // padding already on the view are kept.
        setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
        insetTop = 0
        insetBottom = 0
        iconPadding = resources.getDimensionPixelSize(R.dimen.button_icon_padding)
        iconGravity = ICON_GRAVITY_TEXT_START
        gravity = Gravity.CENTER
        addLayoutListener()
    }

    private fun addLayoutListener() {
        // Add an OnLayoutChangeListener to update corner radius when the button height changes
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Update corner radius when the button height changes
                cornerRadius = measuredHeight / 2
                // The listener removes itself after its first call, so the radius reflects only
                // the height at the first layout. For example, a button measured at 48px gets a
                // radius of 24px.
                removeOnLayoutChangeListener(this)
            }
        })
    }

    fun applyStyle(style: ButtonStyle) {
        // Apply colors
        strokeColor = ResourcesCompat.getColorStateList(resources, style.strokeColorRes, context.theme)
        backgroundTintList = ResourcesCompat.getColorStateList(resources, style.backgroundTintRes, context.theme)
        rippleColor = ResourcesCompat.getColorStateList(resources, style.rippleColorRes, context.theme)
        strokeWidth = resources.getDimensionPixelSize(style.strokeWidthRes)
        iconTint = ResourcesCompat.getColorStateList(resources, style.iconTintRes, context.theme)
        setTextColor(ResourcesCompat.getColorStateList(resources, style.textColorRes, context.theme))

        // Only INLINE and INLINE_DESTRUCTIVE take the underline branch, and every other style goes
        // through resetPaintFlags instead.
        when (style) {
            ButtonStyle.INLINE, ButtonStyle.INLINE_DESTRUCTIVE -> {
                underline()
            }

            else -> {
                resetPaintFlags()
            }
        }
    }

    fun applySize(type: ButtonSize) {
        minHeight = resources.getDimensionPixelSize(type.minHeight)
        // The size is passed in raw pixels because getDimension already converts the resource to
        // pixels, so the text is not scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(type.textSize))
        TextViewCompat.setLineHeight(
            /* textView = */ this,
            /* lineHeight = */ resources.getDimensionPixelSize(type.lineHeight)
        )
    }
}
