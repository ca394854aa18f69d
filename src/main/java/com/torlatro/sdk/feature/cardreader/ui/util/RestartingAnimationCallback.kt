package com.torlatro.sdk.feature.cardreader.ui.util

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

/**
 * [Animatable2Compat.AnimationCallback] which starts the [animation] again.
 * The provided [view] is used to post the restart to its next animation frame.
 */
internal class RestartingAnimationCallback(
    private val view: View,
    private val animation: Animatable
) : Animatable2Compat.AnimationCallback() {

    /**
     * Posting to the next animation frame restarts the animation outside the callback that
     * reported its end.
     */
    override fun onAnimationEnd(drawable: Drawable?) {
        view.postOnAnimation { animation.start() }
    }
}
