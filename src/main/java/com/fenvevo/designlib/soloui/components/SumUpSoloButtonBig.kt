/*
 * Builds a big button from an inflated layout that holds a main and a subtle text view. The
 * constructor inflates the layout, then `styleComponent` sets fixed styling, and only then does
 * `extractAttributes` apply XML values. That order matters because the subtle view starts hidden
 * and `setSubtleText` shows it again. The button type read from XML sets both the text color list
 * and the background. `onMeasure` pins the height, and `setEnabled` passes the state down to both
 * text views.
 */
package com.fenvevo.designlib.soloui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.use
import androidx.core.view.isVisible

import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.models.getButtonTypeFromIndex
import com.fenvevo.designlib.circuitui.utils.ViewUtils
import com.fenvevo.designlib.soloui.R
import com.fenvevo.designlib.soloui.extensions.text

class SumUpSoloButtonBig : FrameLayout {

    /**
     * These lazy lookups resolve on first use, which comes after `inflate` in the constructor;
     * reading them before the layout is inflated would find no child.
     */
    private val tvMain: TextView by lazy { findViewById(R.id.tv_text_main) }
    private val tvSubtle: TextView by lazy { findViewById(R.id.tv_text_subtle) }

    /**
     * Stays PRIMARY until `extractAttributes` overwrites it with the type read from XML.
     */
    private var buttonType = SumUpButtonType.PRIMARY

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Must come before `styleComponent`, because that method reaches the child text views
        // through the lazy lookups.
        inflate(context, R.layout.sumup_solo_ui_button_layout, this)

        // If this ran after `extractAttributes`, its `isVisible = false` would hide subtle text
        // that XML had already set.
        styleComponent()
        extractAttributes(attrs, defStyleAttr)
    }

    private fun extractAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpButtonSoloBig,
            defStyleAttr,
            0
        ).use { attributes ->
            setText(attributes.getString(R.styleable.SumUpButtonSoloBig_android_text))
            setSubtleText(attributes.getString(R.styleable.SumUpButtonSoloBig_sumupButtonSoloBigSubtleText))

            // A missing attribute yields index 0, which `getButtonTypeFromIndex` maps to a type
            // whose resources drive both text color and background.
            attributes.getInt(R.styleable.SumUpButtonSoloBig_sumupButtonType, 0)
                .getButtonTypeFromIndex()
                .also {
                    buttonType = it
                    updateTextColor(it.textColorRes)
                    updateBackground(it.backgroundDrawableRes)
                }

            // Falling back to the current `isEnabled` keeps the state unchanged when the attribute
            // is absent; the assignment goes through the overridden `setEnabled`, so the children
            // follow.
            isEnabled = attributes.getBoolean(
                R.styleable.SumUpButtonSoloBig_android_enabled,
                isEnabled
            )
        }
    }

    private fun styleComponent() {
        isClickable = true
        isFocusable = true

        context.getDimensionAsInt(R.dimen.solo_ui_button_big_margin_horizontal).let { padding ->
            setPadding(padding, 0, padding, 0)
        }

        // A single params instance is shared by both text views and centers each of them
        // horizontally.
        val params = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        tvMain.apply {
            layoutParams = params
            maxLines = MAX_LINES
            includeFontPadding = false
            // `textSize` expects sp, so the pixel dimension is divided by `scaledDensity`; for
            // example, 48px at scaledDensity 3 gives 16sp, which the TextView scales back to 48px.
            textSize = ViewUtils.pxToSp(resources, resources.getDimension(R.dimen.solo_ui_button_big_text_size))
            typeface = Typeface.DEFAULT_BOLD
            setTextIsSelectable(false)
        }

        tvSubtle.apply {
            layoutParams = params
            maxLines = MAX_LINES
            includeFontPadding = false
            textSize = ViewUtils.pxToSp(resources, resources.getDimension(R.dimen.solo_ui_button_big_subtle_text_size))
            // Stays hidden until non-empty subtle text arrives through `setSubtleText`.
            isVisible = false
            setTextIsSelectable(false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Whatever height the parent offers, the view is measured at exactly this dimension; the
        // width spec passes through unchanged.
        val height = MeasureSpec.makeMeasureSpec(
            resources.getDimension(R.dimen.solo_ui_button_big_height).toInt(),
            MeasureSpec.EXACTLY
        )
        super.onMeasure(widthMeasureSpec, height)
    }

    override fun setEnabled(enabled: Boolean) {
        // Passing the state to the children lets their color state lists switch between enabled
        // and disabled colors.
        super.setEnabled(enabled)
        tvMain.isEnabled = enabled
        tvSubtle.isEnabled = enabled
    }

    private fun updateTextColor(@ColorRes color: Int) {
        tvMain.setTextColor(AppCompatResources.getColorStateList(context, color))
        tvSubtle.setTextColor(AppCompatResources.getColorStateList(context, color))
    }

    private fun updateBackground(@DrawableRes backgroundDrawableRes: Int) {
        background = ViewUtils.getDrawable(context, backgroundDrawableRes)
    }

    fun setText(text: String?) = tvMain.text(text)

    fun setText(@StringRes stringRes: Int) = tvMain.text(resources.getString(stringRes))

    /**
     * A null or empty string hides the subtle line, so the main text is left on its own.
     */
    fun setSubtleText(text: String?) {
        tvSubtle.apply {
            text(text)
            isVisible = !text.isNullOrEmpty()
        }
    }

    /**
     * Same rule for the resource variant: an empty resolved string hides the view.
     */
    fun setSubtleText(@StringRes stringRes: Int) {
        val string = resources.getString(stringRes)
        tvSubtle.apply {
            text(string)
            isVisible = string.isNotEmpty()
        }
    }

    companion object {
        private const val MAX_LINES = 1
    }
}
