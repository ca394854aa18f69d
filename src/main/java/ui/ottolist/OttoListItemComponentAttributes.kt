/*
 * Reads a styled-attribute array once, in the constructor, into typed properties for a list item,
 * then recycles the array before construction finishes. The integer codes become ViewMode,
 * ResizeMode, ItemSize and VerticalAlignment through their fromValue lookups, which fall back to a
 * default on an unknown code. Colors and resource ids fall back to 0 and strings to null. equals
 * and hashCode both use the list built by attributeValues, so instances read from different arrays
 * with the same contents compare equal.
 */
package ui.ottolist

import analytics.AttrIds
import android.content.res.TypedArray

/**
 * Attribute holder for [OttoListItem]
 */
class OttoListItemComponentAttributes(private val attrsTypedArray: TypedArray) {
    /**
     * Unlike most properties here, viewMode, resizeMode and alignment have public setters.
     * Changing one after construction changes equals and hashCode, which breaks lookups if the
     * instance is already a key in a hash map or set.
     */
    var viewMode: ViewMode = ViewMode.STATIC
    var isEnabled: Boolean = false
        private set

    var resizeMode: ResizeMode = ResizeMode.DEFAULT
    /**
     * Only the constructor sets itemSize; it is read from the CONTENT_SIZE attribute.
     */
    var itemSize: ItemSize = ItemSize.MEDIUM
        private set
    var alignment: VerticalAlignment = VerticalAlignment.TOP

    var weight: Float = 0.0f
        private set

    /**
     * The value 0 means no resource here, because getResourceId returns the given default of 0
     * when the attribute is absent.
     */
    var imageResId: Int = 0
        private set

    /**
     * The fallback of 0 is the same int as a fully transparent color, so an unset color and a
     * transparent one cannot be told apart.
     */
    var tintColor: Int = 0
        private set

    /**
     * getString is called with no default and returns null when the attribute is absent, so this
     * stays null.
     */
    var title: String? = null
        private set

    var subtitleColor: Int = 0
        private set

    var subtitle: String? = null
        private set

    var badgeColor: Int = 0
        private set

    var badgeResId: Int = 0
        private set

    var accentResId: Int = 0
        private set

    var description: String? = null
        private set

    var captionColor: Int = 0
        private set

    var captionResId: Int = 0
        private set

    var actionResId: Int = 0
        private set

    var actionLabel: String? = null
        private set

    var actionColor: Int = 0
        private set

    var actionIconResId: Int = 0
        private set

    var secondaryResId: Int = 0
        private set

    var secondaryLabel: String? = null
        private set

    var secondaryColor: Int = 0
        private set

    var secondaryIconResId: Int = 0
        private set

    var trailingResId: Int = 0
        private set

    var trailingIconResId: Int = 0
        private set

    var trailingColor: Int = 0
        private set

    var hint: String? = null
        private set

    var note: String? = null
        private set

    var footer: String? = null
        private set

    var caption: String? = null
        private set

    var detail: String? = null
        private set

    var summary: String? = null
        private set

    var label: String? = null
        private set

    var tooltip: String? = null
        private set

    /**
     * Each read runs in order inside try, and the finally recycles the array even when a read
     * throws. A throw still fails construction, so the initial values above are never visible on a
     * built instance.
     */
    init {
        try {
            // The fallback code is STATIC's value, 1, so a missing attribute yields STATIC. An
            // unknown code such as 5 also maps to STATIC through fromValue.
            viewMode = ViewMode.fromValue(
                attrsTypedArray
                    .getInt(
                        AttrIds.VIEW_MODE,
                        ViewMode.STATIC.value
                    )
            )
            isEnabled = attrsTypedArray
                .getBoolean(
                    AttrIds.ENABLED,
                    false
                )

            // An absent or unknown code gives DEFAULT.
            resizeMode = ResizeMode.fromValue(
                attrsTypedArray
                    .getInt(
                        AttrIds.RESIZE_MODE,
                        ResizeMode.DEFAULT.value
                    )
            )
            // A code of 2 gives LARGE, while an absent code or an unknown one such as 7 gives
            // MEDIUM.
            itemSize = ItemSize.fromValue(
                attrsTypedArray
                    .getInt(
                        AttrIds.CONTENT_SIZE,
                        ItemSize.MEDIUM.value
                    )
            )
            // An absent or unknown code gives TOP.
            alignment = VerticalAlignment.fromValue(
                attrsTypedArray
                    .getInt(
                        AttrIds.ALIGNMENT,
                        VerticalAlignment.TOP.value
                    )
            )
            weight = attrsTypedArray
                .getFloat(
                    AttrIds.WEIGHT,
                    0.0f
                )
            imageResId = attrsTypedArray
                .getResourceId(
                    AttrIds.IMAGE,
                    0
                )
            // getColor throws UnsupportedOperationException when the attribute is set but is not a
            // color. The finally block still recycles the array.
            tintColor = attrsTypedArray
                .getColor(
                    AttrIds.TINT_COLOR,
                    0
                )
            title = attrsTypedArray
                .getString(
                    AttrIds.TITLE
                )
            subtitleColor = attrsTypedArray
                .getColor(
                    AttrIds.SUBTITLE_COLOR,
                    0
                )
            subtitle = attrsTypedArray
                .getString(
                    AttrIds.SUBTITLE
                )
            badgeColor = attrsTypedArray
                .getColor(
                    AttrIds.BADGE_COLOR,
                    0
                )
            badgeResId = attrsTypedArray
                .getResourceId(
                    AttrIds.BADGE,
                    0
                )
            accentResId = attrsTypedArray
                .getResourceId(
                    AttrIds.ACCENT,
                    0
                )
            description = attrsTypedArray
                .getString(
                    AttrIds.DESCRIPTION
                )
            captionColor = attrsTypedArray
                .getColor(
                    AttrIds.CAPTION_COLOR,
                    0
                )
            // captionResId and the caption string read further down come from separate attributes,
            // and both are kept.
            captionResId = attrsTypedArray
                .getResourceId(
                    AttrIds.CAPTION_RES_ID,
                    0
                )
            actionResId = attrsTypedArray
                .getResourceId(
                    AttrIds.ACTION_RES_ID,
                    0
                )
            actionLabel = attrsTypedArray
                .getString(
                    AttrIds.ACTION_LABEL
                )
            actionColor = attrsTypedArray
                .getColor(
                    AttrIds.ACTION_COLOR,
                    0
                )
            actionIconResId = attrsTypedArray
                .getResourceId(
                    AttrIds.ACTION_ICON_RES_ID,
                    0
                )
            secondaryResId = attrsTypedArray
                .getResourceId(
                    AttrIds.SECONDARY_RES_ID,
                    0
                )
            secondaryLabel = attrsTypedArray
                .getString(
                    AttrIds.SECONDARY_LABEL
                )
            secondaryColor = attrsTypedArray
                .getColor(
                    AttrIds.SECONDARY_COLOR,
                    0
                )
            secondaryIconResId = attrsTypedArray
                .getResourceId(
                    AttrIds.SECONDARY_ICON_RES_ID,
                    0
                )
            trailingResId = attrsTypedArray
                .getResourceId(
                    AttrIds.TRAILING_RES_ID,
                    0
                )
            trailingIconResId = attrsTypedArray
                .getResourceId(
                    AttrIds.TRAILING_ICON_RES_ID,
                    0
                )
            trailingColor = attrsTypedArray
                .getColor(
                    AttrIds.TRAILING_COLOR,
                    0
                )
            hint = attrsTypedArray
                .getString(
                    AttrIds.HINT
                )
            note = attrsTypedArray
                .getString(
                    AttrIds.NOTE
                )
            footer = attrsTypedArray
                .getString(
                    AttrIds.FOOTER
                )
            caption = attrsTypedArray
                .getString(
                    AttrIds.CAPTION
                )
            detail = attrsTypedArray
                .getString(
                    AttrIds.DETAIL
                )
            summary = attrsTypedArray
                .getString(
                    AttrIds.SUMMARY
                )
            label = attrsTypedArray
                .getString(
                    AttrIds.LABEL
                )
            tooltip = attrsTypedArray
                .getString(
                    AttrIds.TOOLTIP
                )
        } finally {
            // After recycle, the array must not be read again. Every read therefore sits above
            // this line, and a new attribute must be read inside the try.
            attrsTypedArray.recycle()
        }
    }

    /**
     * Equality depends on the values read from attrsTypedArray, not on the array instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OttoListItemComponentAttributes) return false
        // Comparing the two value lists checks the fields in order, with boxed equality. For
        // weight, this makes 0.0f and -0.0f unequal and makes NaN equal to NaN.
        if (attributeValues() != other.attributeValues()) return false

        return true
    }

    /**
     * Hashes the same values that equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int {
        return attributeValues().hashCode()
    }

    /**
     * Any property left out of this list is ignored by both equals and hashCode. A new attribute
     * must be added here to affect equality.
     */
    private fun attributeValues(): List<Any?> = listOf(
        viewMode, isEnabled, resizeMode, itemSize, alignment, weight, imageResId, tintColor,
        title, subtitleColor, subtitle, badgeColor, badgeResId, accentResId, description,
        captionColor, captionResId, actionResId, actionLabel, actionColor, actionIconResId,
        secondaryResId, secondaryLabel, secondaryColor, secondaryIconResId, trailingResId,
        trailingIconResId, trailingColor, hint, note, footer, caption, detail, summary, label,
        tooltip
    )

    /**
     * Only the array reference is printed, and that array is already recycled. Two equal instances
     * can therefore print differently.
     */
    override fun toString(): String {
        return "OttoListItemComponentAttributes(attrsTypedArray=$attrsTypedArray)"
    }
}
