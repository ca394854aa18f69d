/*
 * Draws a rounded, severity-colored panel that lays out its children vertically and centered, with
 * padding built from two layers. Init reads the styled attributes, copies the margin attributes
 * into the inset fields and the padding attributes into the base padding, then setStyle stores the
 * color and calls setBasePadding. setBasePadding rebuilds the background inset by the base
 * padding. applyDefaultInsets then fills any null inset with a density- and tablet-dependent
 * default, and setInsets sets each side's padding to base plus inset. The style must be stored
 * before the background is rebuilt, which setStyle does.
 */
package com.zalsavel.ui.components.presentationarea

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import otto.R
import app.presentation.ComponentAttributes
import app.presentation.Severity

class OttoPresentationAreaComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayoutCompat(context, attrs, defStyle) {

    /**
     * Nullable so applyDefaultInsets can tell an unset side from a set one; once setInsets has
     * run, these hold non-null values and are reused on every later rebuild.
     */
    private var insetLeft : Int? = 0
    private var insetTop : Int? = 0
    private var insetRight : Int? = 0
    private var insetBottom : Int? = 0
    /**
     * Base padding insets the background drawable and is also added to the inset to form the view
     * padding.
     */
    private var basePaddingLeft = 0
    private var basePaddingTop = 0
    private var basePaddingRight = 0
    private var basePaddingBottom = 0
    /**
     * Read only when applyBackground builds the drawable, so a new value shows only after setStyle
     * rebuilds it.
     */
    private var style = Severity.DEFAULT
    private lateinit var componentAttributes: ComponentAttributes

    init {
        readAttributes(attrs)
        loadAttributes()
    }

    /**
     * Chooses per-side defaults and hands them to setInsets, which also updates the padding.
     */
    private fun applyDefaultInsets() {
        val defaultPadding = resources.getDimensionPixelSize(R.dimen.default_padding)
        val insetLeft: Int
        val insetTop: Int
        val insetRight: Int
        val insetBottom: Int

        // ldpi, mdpi and hdpi use the default padding horizontally
        when (resources.displayMetrics.densityDpi) {
            // Only these exact densities match; any other value, such as 320, takes the fallback
            // branch.
            120, 160, 240 -> {
                insetLeft = defaultPadding
                insetRight = defaultPadding //left and right use the same fallback
                insetTop = when {
                    isTablet() -> {
                        resources.getDimensionPixelSize(R.dimen.inset_vertical_tablet)
                    }
                    else -> defaultPadding
                }
            }
            else -> {
                insetLeft = resources.getDimensionPixelSize(R.dimen.inset_horizontal_fallback)
                insetRight = resources.getDimensionPixelSize(R.dimen.inset_horizontal_fallback)
                insetTop = when {
                    isTablet() -> {
                        resources.getDimensionPixelSize(R.dimen.inset_vertical_tablet_fallback)
                    }
                    else -> {
                        resources.getDimensionPixelSize(R.dimen.inset_vertical_fallback)
                    }
                }
            }
        }

        // Bottom always mirrors top, whichever branch chose it.
        insetBottom = insetTop

        // explicitly set insets take precedence over these defaults
        setInsets(
            insetLeft = this.insetLeft ?: insetLeft,
            insetTop = this.insetTop ?: insetTop,
            insetRight = this.insetRight ?: insetRight,
            insetBottom = this.insetBottom ?: insetBottom
        )
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoPresentationAreaComponent)
        componentAttributes = ComponentAttributes(typedArray)
    }

    private fun loadAttributes() {
        insetLeft = componentAttributes.leftMargin
        insetTop = componentAttributes.topMargin
        insetRight = componentAttributes.rightMargin
        insetBottom = componentAttributes.bottomMargin

        basePaddingLeft = componentAttributes.paddingStart
        basePaddingTop = componentAttributes.paddingTop
        basePaddingRight = componentAttributes.paddingEnd
        basePaddingBottom = componentAttributes.paddingBottom
        // Runs after the base padding fields are filled, because setStyle passes them back into
        // setBasePadding.
        setStyle(componentAttributes.severity)

        applyDefaultStyle()
    }

    private fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.is_tablet)
    }

    private fun applyBackground(start: Int, top: Int, end: Int, bottom: Int) {
        val corners = resources.getDimensionPixelSize(R.dimen.corner_radius).toFloat()

        val backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Eight values, an x and y radius for each of the four corners, all set to the same
            // radius.
            cornerRadii = floatArrayOf(
                corners, corners, corners, corners, corners, corners, corners, corners
            )

            val colorResId = style.colorResId
            setColor(ResourcesCompat.getColor(resources, colorResId, context.theme))
        }

        // The colored shape is drawn inset by the base padding, so that padding stays outside the
        // colored area while the extra inset lies inside it.
        val insetDrawable = InsetDrawable(backgroundDrawable, start, top, end, bottom)
        background = insetDrawable
    }

    private fun applyDefaultStyle() {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * Padding per side is base plus inset; for example, a base left of 8 and an inset left of 16
     * give a left padding of 24. The background is not rebuilt here, so it keeps its earlier
     * inset.
     */
    fun setInsets(insetLeft: Int, insetTop: Int, insetRight: Int, insetBottom: Int) {
        this.insetLeft = insetLeft
        this.insetTop = insetTop
        this.insetRight = insetRight
        this.insetBottom = insetBottom

        setPadding(
            basePaddingLeft + insetLeft,
            basePaddingTop + insetTop,
            basePaddingRight + insetRight,
            basePaddingBottom + insetBottom
        )
    }

    fun setBasePadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
        basePaddingLeft = paddingLeft
        basePaddingTop = paddingTop
        basePaddingRight = paddingRight
        basePaddingBottom = paddingBottom

        // Background first, then defaults: applyDefaultInsets ends in setInsets, which recomputes
        // padding with the new base values.
        applyBackground(paddingLeft, paddingTop, paddingRight, paddingBottom)
        applyDefaultInsets()
    }

    fun setStyle(severity: Severity) {
        style = severity

        // Reapplies the current base padding to rebuild the background in the new color and
        // refresh the padding.
        setBasePadding(
            basePaddingLeft,
            basePaddingTop,
            basePaddingRight,
            basePaddingBottom
        )
    }
}
