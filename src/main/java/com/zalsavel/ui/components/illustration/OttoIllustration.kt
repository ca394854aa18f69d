/*
 * Image view that draws vector illustrations chosen by an IllustrationType and styled by an
 * IllustrationTheme. During construction, the XML attributes are wrapped in an
 * OttoIllustrationAttr, and if that yields a type the illustration is drawn at once.
 * setIllustration is also the public entry point for later changes.
 */
package com.zalsavel.ui.components.illustration

import analytics.AttrIds
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.illustration.OttoIllustrationAttr
import app.illustration.IllustrationTheme
import app.illustration.IllustrationType

class OttoIllustration @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    /**
     * Assigned in readAttributes before applyAttributes reads it; any earlier read would throw.
     */
    private lateinit var componentAttributes: OttoIllustrationAttr

    init {
        readAttributes(attrs)
        applyAttributes()
    }

    private fun readAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, AttrIds.OttoIllustration).also {
            componentAttributes = OttoIllustrationAttr(it)
        }
    }

    private fun applyAttributes() {
        // With no type attribute, nothing is drawn here and the image set by the base class stays.
        componentAttributes.illustrationType?.let {
            setIllustration(it, componentAttributes.theme)
        }
    }

    @SuppressLint("RestrictedApi")
    fun setIllustration(image: IllustrationType, style: IllustrationTheme) {
        // The theme's style is layered over the view's context, so the vector's theme references
        // resolve against it.
        val contextThemeWrapper = ContextThemeWrapper(context, style.styleRes)
        val resId = image.drawableRes
        contextThemeWrapper.let {
            // create may return null, and setImageDrawable then clears the image.
            setImageDrawable(VectorDrawableCompat.create(context.resources, resId, it.theme))
        }
    }
}
