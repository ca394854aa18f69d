package com.torlatro.sdk.feature.cardreader.ui.util

import android.graphics.drawable.Animatable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/**
 * Lazily inflates an [AnimatedVectorDrawableCompat] resource (given by [animationResId])
 * and starts it's animation through [start]. The animation is looped and after the animation
 * [RestartingAnimationCallback] makes sure that the animation is started again.
 *
 * The animation is stopped through [stop], in which case its animation callbacks are cleared as well.
 */
internal class LazyAnimatedVectorDrawable(
    private val imageView: ImageView,
    @DrawableRes private val animationResId: Int
) : Animatable {

    /**
     * create may return null; start() then clears the image and nothing animates.
     */
    private val drawableLazy = lazy {
        AnimatedVectorDrawableCompat.create(imageView.context, animationResId)
    }

    override fun isRunning(): Boolean {
        // The isInitialized check keeps this query from inflating the drawable.
        return drawableLazy.takeIf { it.isInitialized() }?.value?.isRunning ?: false
    }

    override fun start() {
        imageView.setImageDrawable(drawableLazy.value)

        // A running drawable is skipped so repeated start() calls do not add more restart
        // callbacks.
        drawableLazy.value?.takeIf { it.isRunning.not() }?.let { drawable ->
            drawable.registerAnimationCallback(
                RestartingAnimationCallback(imageView, drawable)
            )
            drawable.start()
        }
    }

    override fun stop() {
        // Before any start() this does nothing and does not inflate the drawable.
        drawableLazy.takeIf { it.isInitialized() }?.value?.run {
            // Callbacks are cleared before stopping so the end of the animation does not post a
            // restart.
            clearAnimationCallbacks()
            stop()
        }
    }
}
