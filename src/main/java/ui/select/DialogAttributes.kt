/*
 * Reads a select dialog's styled attributes once, at construction, and exposes them as read-only
 * properties. Booleans default to false, strings stay null when an attribute is absent, and the
 * item type falls back to SINGLE. The array is recycled afterwards, so these properties are the
 * only copy of the values left.
 */
package ui.select

import android.content.res.TypedArray
import analytics.AttrIds

class DialogAttributes(attrsTypedArray: TypedArray) {

    /**
     * Used only by the init block, which recycles it before the constructor returns.
     */
    private val typedArray = attrsTypedArray

    var itemType: SelectType = SelectType.SINGLE
        private set
    var isMultiSelect: Boolean = false
        private set
    var hasCheckbox: Boolean = false
        private set
    var isDismissable: Boolean = false
        private set
    var title: String? = null
        private set
    var subtitle: String? = null
        private set
    var summary: CharSequence? = null
        private set
    var multiCtaTitle: String? = null
        private set
    var navIconContentDescription: String? = null
        private set
    var secondaryText: String? = null
        private set
    var ctaContentDescription: String? = null
        private set


    init {
        try {
            isMultiSelect =
                typedArray.getBoolean(AttrIds.multi_select, false)
            hasCheckbox =
                typedArray.getBoolean(AttrIds.has_checkbox, false)
            isDismissable =
                typedArray.getBoolean(AttrIds.dismissable, false)
            title = typedArray.getString(AttrIds.title)
            subtitle = typedArray.getString(AttrIds.subtitle)
            summary = typedArray.getString(AttrIds.summary)
            multiCtaTitle = typedArray.getString(AttrIds.multi_cta_title)
            // An absent attribute reads as SINGLE's value 0, and fromValue also maps an unknown
            // integer, say 7, to SINGLE.
            itemType = SelectType.fromValue(
                typedArray.getInt(
                    AttrIds.item_type,
                    SelectType.SINGLE.value
                )
            )
            navIconContentDescription = typedArray.getString(AttrIds.nav_icon_content_description)
            secondaryText = typedArray.getString(AttrIds.secondary_text)
            ctaContentDescription = typedArray.getString(AttrIds.cta_content_description)
        } finally {
            // Runs even if a read throws, so the array is recycled in every case.
            typedArray.recycle()
        }
    }
}
