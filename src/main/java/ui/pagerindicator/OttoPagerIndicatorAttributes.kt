/*
 * Reads the pager indicator's XML attributes once, at construction, and then recycles the
 * TypedArray. Missing attributes fall back to five dots, two color resources, no looping and null
 * title and subtitle.
 */
package ui.pagerindicator

import android.content.res.TypedArray
import androidx.core.content.res.ResourcesCompat
import analytics.AttrIds
import analytics.ColorRes

private const val DOT_COUNT_DEFAULT = 5

internal data class OttoPagerIndicatorAttributes(
    private val attrsTypedArray: TypedArray
) {
    /**
     * The setters are private, so these values are only set in init.
     */
    var dotCount: Int = DOT_COUNT_DEFAULT
        private set
    var selectedColor: Int = 0
        private set
    var unselectedColor: Int = 0
        private set
    var isLooping = false
        private set
    var title: String? = null
        private set
    var subtitle: String? = null
        private set

    init {
        try {
            dotCount = attrsTypedArray.getInt(AttrIds.OttoPagerIndicator_dotCount, DOT_COUNT_DEFAULT)
            selectedColor =
                attrsTypedArray.getColor(AttrIds.OttoPagerIndicator_selectedDotColor, ResourcesCompat.getColor(attrsTypedArray.resources, ColorRes.otto_blue, null))
            unselectedColor =
                attrsTypedArray.getColor(AttrIds.OttoPagerIndicator_unselectedDotColor, ResourcesCompat.getColor(attrsTypedArray.resources, ColorRes.otto_paper_opaque, null))
            isLooping = attrsTypedArray.getBoolean(AttrIds.OttoPagerIndicator_looping, false)

            title = attrsTypedArray.getString(AttrIds.OttoPagerIndicator_title)
            subtitle = attrsTypedArray.getString(AttrIds.OttoPagerIndicator_subtitle)
        } finally {
            // Recycling in finally runs even if a lookup throws. Each value is copied into a field
            // before this point because the TypedArray must not be read after it is recycled.
            attrsTypedArray.recycle()
        }
    }
}
