package com.fenvevo.designlib.circuitui.extensions

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.Size
import kotlin.math.round

fun Drawable.getScaledForCanvas(canvasSideLength: Int): Drawable {
    // Wrap the drawable in a LayerDrawable
    val layeredDrawable = LayerDrawable(arrayOf(this))

    // Sizes come from layer 0, which is the receiver itself.
    val layerDrawable = layeredDrawable.getDrawable(0)
    val originalSize = Size(
        layerDrawable.intrinsicWidth,
        layerDrawable.intrinsicHeight,
    )

    // Calculate the scaled size for the canvas
    val scaledSize = originalSize.getScaledSizeForCanvas(canvasSideLength)

    // Apply scaling to the layer drawable
    layeredDrawable.setLayerWidth(0, scaledSize.width)
    layeredDrawable.setLayerHeight(0, scaledSize.height)

    // The receiver is wrapped, not resized; the layer width and height carry the scale.
    return layeredDrawable
}

/**
 * Scales a given size (width, height) to fit within a square [canvasSideLength] while preserving the aspect ratio.
 *
 * The function calculates the aspect ratio of the size:
 * - If the aspect ratio is greater than 1 (landscape), it scales the height to maintain the ratio, setting the width to [canvasSideLength].
 * - If the aspect ratio is 1 or less (portrait or square), it scales the width to maintain the ratio, setting the height to [canvasSideLength].
 *
 * @receiver Size The original size (width, height) of the drawable.
 * @param canvasSideLength The side length of the square canvas to scale to.
 * @return Size A `Size` object containing the scaled width and height, maintaining the aspect ratio.
 */
fun Size.getScaledSizeForCanvas(canvasSideLength: Int): Size {
    // A width and height of -1 each give a ratio of 1.0, so the result is square.
    val aspectRatio = width.toDouble() / height

    var finalWidth: Int
    var finalHeight: Int

    if (aspectRatio > 1) {
        // Scale height proportionally
        finalWidth = canvasSideLength
        // Landscape, e.g. 200x100 on side 48: ratio 2.0, so height is round(24.0) = 24.
        finalHeight = round(canvasSideLength / aspectRatio).toInt()
    } else {
        // Scale width proportionally
        finalHeight = canvasSideLength
        // Portrait or square, e.g. 100x200 on side 48: width is round(48 * 0.5) = 24.
        finalWidth = round(canvasSideLength * aspectRatio).toInt()
    }

    return Size(finalWidth, finalHeight)
}
