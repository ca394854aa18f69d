package com.torlatro.sdk.feature.cardreader.ui.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts this number in `sp` to pixels depending on the device's density.
 *
 * Uses the default system display metrics if [context] or it's resources is not available.
 */
internal fun Number.spToPx(context: Context?): Float {
    // Example: 16 sp at a scaled density of 2.0 gives 32 px.
    val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        toFloat(),
        metrics
    )
}
