package com.fenvevo.base.common.extensions

import android.widget.Button

private const val TEXT_SCALE_HIDE = 0.0f

private const val TEXT_SCALE_VISIBLE = 1.0f

/**
 * Hides the text from a Button without removing it from the view. This will keep the width and height as if it was
 * visible.
 */
fun Button.hideText() {
    // Squeezes the glyphs to zero width while the measured size of the view stays the same.
    textScaleX = TEXT_SCALE_HIDE
}

/**
 * Shows the text from a Button that might be hidden by using [Button.hideText].
 */
fun Button.showText() {
    textScaleX = TEXT_SCALE_VISIBLE
}
