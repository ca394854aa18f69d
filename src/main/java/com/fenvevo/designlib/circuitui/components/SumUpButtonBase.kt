/*
 * Sets up a MaterialButton base whose constructors all apply the same styling: bold, single-line,
 * centred text, a theme text size, maximum and minimum widths, and no state animator. Subclasses
 * supply textColorRes. Assigning size sets the horizontal padding and corner radius, and onMeasure
 * forces the height for that size and redoes the icon setup on every pass. The extra-options flag
 * turns the icon into an end-aligned chevron tinted with the text colour. setIconGravity refuses
 * end placement without that flag and refuses any change on KILO buttons, and pressing shifts the
 * top inset down until release.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.button.MaterialButton
import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.capitalizeFirstLetter
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.utils.ViewUtils

abstract class SumUpButtonBase : MaterialButton {

    /**
     * Colour resource used to tint the chevron and, through onMeasure, the icon on every measure
     * pass; subclasses must supply it.
     */
    @get:ColorRes
    abstract val textColorRes: Int
    /**
     * Changed only through setWithExtraOptions; setIconGravity and updateIconColor read it to
     * allow the end chevron or to substitute it.
     */
    private var isWithExtraOptions: Boolean = false
    /**
     * Read once at construction; it is added to insetTop while pressed and removed on release.
     */
    private val topInsetPressedMargin = context.getDimensionAsInt(R.dimen.button_pressed_top_inset_spacing)

    /**
     * The initial GIGA value does not run the setter, so the padding and corner radius from
     * ButtonSize take effect only once size is assigned.
     */
    open var size: ButtonSize = ButtonSize.GIGA
        set(value) {
            field = value

            // Horizontal padding only; vertical padding stays zero because onMeasure fixes the
            // height.
            setPadding(context.getDimensionAsInt(value.margin))
            setButtonCornerRadius(context.getDimensionAsInt(value.cornerRadius))
        }

    /**
     * All three constructors run the same setup steps, so a change to one must be copied to the
     * others.
     */
    constructor(context: Context) : super(context) {
        setAllCaps(false)
        isClickable = true
        isFocusable = true
        maxLines = MAX_LINES
        if (text.length > MAX_TEXT_LENGTH) {
            Log.e("Button text cannot exceed 20 characters")
        }
        // The theme dimension is read in pixels while textSize takes sp, so it is converted first.
        textSize = ViewUtils.pxToSp(
            resources,
            ViewUtils.obtainDimenAttributeValueInPx(this.context, R.attr.sumupButtonTextSize)
        )
        setTypeface(Typeface.DEFAULT_BOLD)
        maxWidth =
            ViewUtils.obtainDimenAttributeValueInPx(this.context, R.attr.sumupButtonMaxWidth).toInt()
        setButtonMinWidth(this.context.getDimensionAsInt(R.dimen.button_min_width))
        // Clears any state list animator, so state changes such as pressing do not animate
        // elevation.
        stateListAnimator = null
        gravity = Gravity.CENTER
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setAllCaps(false)
        isClickable = true
        isFocusable = true
        maxLines = MAX_LINES
        if (text.length > MAX_TEXT_LENGTH) {
            Log.e("Button text cannot exceed 20 characters")
        }
        textSize = ViewUtils.pxToSp(
            resources,
            ViewUtils.obtainDimenAttributeValueInPx(this.context, R.attr.sumupButtonTextSize)
        )
        setTypeface(Typeface.DEFAULT_BOLD)
        maxWidth =
            ViewUtils.obtainDimenAttributeValueInPx(this.context, R.attr.sumupButtonMaxWidth).toInt()
        setButtonMinWidth(this.context.getDimensionAsInt(R.dimen.button_min_width))
        stateListAnimator = null
        gravity = Gravity.CENTER
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setAllCaps(false)
        isClickable = true
        isFocusable = true
        maxLines = MAX_LINES
        if (text.length > MAX_TEXT_LENGTH) {
            Log.e("Button text cannot exceed 20 characters")
        }
        textSize = ViewUtils.pxToSp(
            resources,
            ViewUtils.obtainDimenAttributeValueInPx(this.context, R.attr.sumupButtonTextSize)
        )
        setTypeface(Typeface.DEFAULT_BOLD)
        maxWidth =
            ViewUtils.obtainDimenAttributeValueInPx(this.context, R.attr.sumupButtonMaxWidth).toInt()
        setButtonMinWidth(this.context.getDimensionAsInt(R.dimen.button_min_width))
        stateListAnimator = null
        gravity = Gravity.CENTER
    }

    private fun setButtonCornerRadius(@Px buttonCornerRadius: Int) {
        cornerRadius = buttonCornerRadius
    }

    fun isWithExtraOptions(): Boolean = isWithExtraOptions

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height comes from a theme attribute chosen by size and is passed as EXACTLY, so
        // content cannot change it; for example, KILO always measures to sumupButtonHeightKilo
        // while the width follows the parent's spec.
        val buttonMeasureHeightSpec = when (size) {
            ButtonSize.GIGA -> R.attr.sumupButtonHeightGiga
            ButtonSize.KILO -> R.attr.sumupButtonHeightKilo
        }

        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                ViewUtils.obtainDimenAttributeValueInPx(context, buttonMeasureHeightSpec).toInt(),
                View.MeasureSpec.EXACTLY
            )
        )

        // Runs on every measure, so icon padding and tint follow textColorRes and an extra-options
        // chevron is reapplied even if the icon was replaced in the meantime.
        updateIconConfiguration(textColorRes)
    }

    protected fun setButtonMinWidth(minWidth: Int) {
        // Applies the width both as the text view minimum and as the view minimum
        setMinWidth(minWidth)
        minimumWidth = minWidth
    }

    fun setButtonSize(buttonSize: ButtonSize) {
        size = buttonSize
    }

    override fun setIconGravity(iconGravity: Int) {
        // On KILO every gravity change is rejected, so the icon keeps whatever gravity it had
        // before the size switch.
        if (size == ButtonSize.KILO) {
            Log.e("Cannot use icon for buttons with Kilo size")
            return
        }

        // End placement is accepted only with extra options; updateExtraOptionIcon relies on this,
        // so the flag must already be true when it runs.
        if ((iconGravity == ICON_GRAVITY_END || iconGravity == ICON_GRAVITY_TEXT_END) && !isWithExtraOptions)
            Log.e("Cannot use an icon at the right of a button. If you want to show a chevron for more options use the `sumupButtonWithExtraOptions` attribute.")
        else
            super.setIconGravity(iconGravity)
    }

    protected fun setPadding(padding: Int) {
        setPadding(padding, 0, padding, 0)
    }

    override fun setPressed(pressed: Boolean) {
        // Comparing against the current state stops repeated calls from stacking; with a 4px
        // margin, a press takes insetTop from 0 to 4, a second press call leaves it at 4, and
        // release returns it to 0.
        if (pressed && !isPressed) {
            insetTop += topInsetPressedMargin
        } else if (!pressed && isPressed) {
            insetTop -= topInsetPressedMargin
        }
        // super is called last because the checks above need isPressed to still hold the old
        // state.
        super.setPressed(pressed)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Spanned text is passed through unchanged so its spans survive; plain text goes through
        // capitalizeFirstLetter first.
        if (text is Spanned) {
            super.setText(text, type)
        } else {
            super.setText(text.capitalizeFirstLetter(), type)
        }
    }

    fun setWithExtraOptions(isWithExtraOptions: Boolean) {
        // The flag is stored before the chevron is applied because setIconGravity reads it;
        // clearing the flag leaves the current icon as it is.
        this.isWithExtraOptions = isWithExtraOptions

        if (!isWithExtraOptions) return

        updateExtraOptionIcon()
    }

    /**
     * Updates button background drawable
     */
    protected fun updateBackground(@DrawableRes drawableRes: Int) {
        background = ViewUtils.getDrawable(context, drawableRes)
    }

    protected fun updateIconColor(@ColorRes @AttrRes colorRes: Int) {
        // With extra options the requested colour is ignored and the chevron is retinted with
        // textColorRes.
        if (isWithExtraOptions) {
            updateExtraOptionIcon()
            return
        }
        setIconTint(AppCompatResources.getColorStateList(context, colorRes))
    }

    protected fun updateIconConfiguration(@ColorRes @AttrRes colorRes: Int) {
        // Uses the GIGA icon margin whatever the size.
        iconPadding = context.getDimensionAsInt(R.dimen.button_icon_text_margin_giga)
        updateIconColor(colorRes)
    }

    private fun updateExtraOptionIcon() {
        // Assigning iconGravity goes through the setIconGravity override, which on a KILO button
        // returns early and leaves the chevron at its earlier gravity.
        icon = ViewUtils.getDrawable(context, R.drawable.sumup_ic_chevron_down_24)
        setIconTint(AppCompatResources.getColorStateList(context, textColorRes))
        iconGravity = ICON_GRAVITY_END
    }

    /**
     * Updates button text color
     */
    protected fun updateTextColor(@ColorRes @AttrRes colorRes: Int) {
        setTextColor(AppCompatResources.getColorStateList(context, colorRes))
    }

    /**
     * Button sizes
     */
    enum class ButtonSize(@DimenRes val margin: Int, @DimenRes val cornerRadius: Int) {
        /**
         * Each size pairs a horizontal padding dimen with a corner radius dimen, both read by the
         * size setter.
         */
        GIGA(R.dimen.button_margin_giga, R.dimen.circuit_ui_button_corner_radius),
        KILO(R.dimen.button_margin_kilo, R.dimen.circuit_ui_button_corner_radius_kilo),
    }

    companion object {
        private const val MAX_LINES = 1
        /**
         * Checked only in the constructors, which log an error but keep the text.
         */
        private const val MAX_TEXT_LENGTH = 20
    }
}
