package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DimenRes
import com.fenvevo.designlib.circuitui.R

/**
 * Enum class representing the available size configurations for an image input.
 *
 * @property imageSize The resource ID of the dimension representing the image
 * @property iconSize The resource ID of the dimension representing the call to action icon
 */
enum class SumUpImageInputSize(
    internal val attributeValue: Int,
    @DimenRes val imageSize: Int,
    @DimenRes val iconSize: Int,
) {
    /**
     * attributeValue identifies the size as an integer. imageSize and iconSize are dimension
     * resource IDs, not pixels, so they must be resolved through Resources.
     */
    YOTTA(
        attributeValue = 0,
        imageSize = R.dimen.sumup_image_input_yotta_size,
        iconSize = R.dimen.sumup_image_input_cta_icon_yotta_size,
    ),
    GIGA(
        attributeValue = 1,
        imageSize = R.dimen.sumup_image_input_giga_size,
        iconSize = R.dimen.sumup_image_input_cta_icon_giga_size,
    ),
}
