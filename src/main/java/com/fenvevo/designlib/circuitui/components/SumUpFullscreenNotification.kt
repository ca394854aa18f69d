/*
 * Shows a full-screen notification by inflating a fixed layout into the FrameLayout and filling
 * its image, title, description and two buttons from styled attributes. Init passes each attribute
 * to the same public setters that callers use later, and button actions are attached separately. A
 * null description or button title hides that view as INVISIBLE, so it keeps its space in the
 * layout, while a null title only clears the text.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.fenvevo.designlib.circuitui.R

class SumUpFullscreenNotification(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Lazy lookups defer findViewById until first use; property initializers run before init in
     * declaration order, so eager lookups would run before the layout is inflated and find
     * nothing.
     */
    val imageView by lazy { findViewById<AppCompatImageView>(R.id.notification_image) }
    private val titleView by lazy { findViewById<TextView>(R.id.notification_title) }
    private val descriptionView by lazy { findViewById<TextView>(R.id.notification_description) }
    private val primaryButton by lazy { findViewById<SumUpButton>(R.id.notification_primary_button) }
    private val tertiaryButton by lazy { findViewById<SumUpButton>(R.id.notification_tertiary_button) }

    init {
        inflate(context, R.layout.sumup_fullscreen_notification, this)
        val array = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpFullscreenNotification,
            defStyleAttr,
            0,
        )

        // The finally block recycles the TypedArray even if a setter throws.
        try {
            array.setupImage()
            setTitle(array.getString(R.styleable.SumUpFullscreenNotification_sumupTitle))
            setDescription(array.getString(R.styleable.SumUpFullscreenNotification_sumupDescription))
            setPrimaryButtonTitle(
                array.getString(R.styleable.SumUpFullscreenNotification_sumupPrimaryButtonTitle)
            )
            setTertiaryButtonTitle(
                array.getString(R.styleable.SumUpFullscreenNotification_sumupTertiaryButtonTitle)
            )
        } finally {
            array.recycle()
        }
    }

    private fun TypedArray.setupImage() {
        val value = TypedValue()
        // When the attribute is absent, resourceId keeps TypedValue's default of 0, and that value
        // is still passed to setImage.
        getValue(R.styleable.SumUpFullscreenNotification_sumupImage, value)
        setImage(value.resourceId)
    }

    fun setDescription(description: String?) {
        descriptionView.text = description
        descriptionView.visibility = if (description == null) View.INVISIBLE else View.VISIBLE
    }

    fun setImage(@DrawableRes drawable: Int) {
        imageView.setImageResource(drawable)
    }

    fun setPrimaryButtonAction(action: () -> Unit) {
        // Each call replaces the previous listener, so only the latest action runs.
        primaryButton.setOnClickListener { action() }
    }

    fun setPrimaryButtonTitle(title: String?) {
        primaryButton.text = title
        primaryButton.visibility = if (title == null) View.INVISIBLE else View.VISIBLE
    }

    fun setTertiaryButtonAction(action: () -> Unit) {
        tertiaryButton.setOnClickListener { action() }
    }

    fun setTertiaryButtonTitle(title: String?) {
        tertiaryButton.text = title
        tertiaryButton.visibility = if (title == null) View.INVISIBLE else View.VISIBLE
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }
}
