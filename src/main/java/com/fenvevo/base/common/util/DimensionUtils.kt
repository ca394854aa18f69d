package com.fenvevo.base.common.util

import android.content.Context
import android.util.TypedValue

/**
 * Converts Density-independent Pixel (dp) value to Pixels (px) value
 *
 * @param context to provide the display metrics
 *
 * (This method is similar to: [android.util.TypedValue.complexToDimensionPixelSize])
 */
internal fun Float.dpToPx(context: Context): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this,
    context.resources.displayMetrics,
)

/**
 * Converts Density-independent Pixel (dp) value to Pixels (px) value
 *
 * @param context to provide the display metrics
 * @return pixels value as [Int]
 *
 * (This method is similar to: [android.util.TypedValue.complexToDimensionPixelSize])
 */
fun Int.toDp(context: Context): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this.toFloat(),
    context.resources.displayMetrics,
).toInt()

/**
 * Converts Scale-independent Pixels (sp) value to Pixels (px) value
 *
 * @param context to provide the display metrics
 * @return pixels value as [Int]
 *
 * (This method is similar to: [android.util.TypedValue.complexToDimensionPixelSize])
 */
fun Int.toSp(context: Context): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    this.toFloat(),
    context.resources.displayMetrics,
).toInt()
