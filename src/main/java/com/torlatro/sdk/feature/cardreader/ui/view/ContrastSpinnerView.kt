/*
 * Shows a looping loading spinner whose look follows the theme's high-contrast setting. On each
 * attach it either builds a CircularProgressDrawable styled from theme attributes, sets it as the
 * image and lays a faint background behind it, or hands the view to a LazyAnimatedVectorDrawable
 * and clears the background. In both branches the drawable is started right away. Detaching stops
 * whichever drawable is held, so the spinner only animates while the view is attached.
 */
package com.torlatro.sdk.feature.cardreader.ui.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.ui.theming.getColorAttr
import app.ui.theming.getDimensionAttr
import app.ui.theming.isHighContrastEnabled
import cardreader.ui.impl.DrawableResources
import cardreader.ui.impl.SpinnerResources
import com.torlatro.sdk.feature.cardreader.ui.util.LazyAnimatedVectorDrawable

class ContrastSpinnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Only the non-high-contrast branch sets this and only the high-contrast branch sets
     * progressDrawable, so on detach either one may still be null.
     */
    private var fallbackDrawable: Animatable? = null
    private var progressDrawable: CircularProgressDrawable? = null

    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private fun createProgressDrawable() = CircularProgressDrawable(context).apply {
        strokeWidth = (context.theme.getDimensionAttr(SpinnerResources.strokeWidthAttr, 0f))
        setColorSchemeColors(context.theme.getColorAttr(SpinnerResources.strokeColorAttr, 0))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (context.theme.isHighContrastEnabled) {
            progressDrawable = createProgressDrawable().apply { start() }

            setImageDrawable(progressDrawable)
            setBackgroundDrawable(ContextCompat.getDrawable(context, DrawableResources.contrastBackground)?.apply {
                // 255 * 0.2f is 51.0, so the background is drawn at alpha 51, about a fifth of
                // full opacity.
                alpha = (255 * 0.2f).toInt()
            })
        } else {
            fallbackDrawable = LazyAnimatedVectorDrawable(this, DrawableResources.spinnerAnimation)

            setBackgroundDrawable(null)
            fallbackDrawable?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        progressDrawable?.stop()
        fallbackDrawable?.stop()
    }
}
