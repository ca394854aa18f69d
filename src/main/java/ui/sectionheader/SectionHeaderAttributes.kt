/*
 * Reads the header size attribute once, at construction, then recycles the array; equality and
 * hashing depend on size only.
 */
package ui.sectionheader

import analytics.AttrIds
import android.content.res.TypedArray

class SectionHeaderAttributes(
    private val attrsTypedArray: TypedArray,
) {

    var size: HeaderSize = HeaderSize.DEFAULT
        private set

    init {
        try {
            // When the attribute is unset, getInt returns the DEFAULT code; unknown codes also map
            // to DEFAULT.
            size = HeaderSize.fromCode(
                attrsTypedArray.getInt(
                    AttrIds.sectionHeaderSize,
                    size.code,
                )
            )
        } finally {
            // The array is recycled even if reading fails, so it must not be used after
            // construction.
            attrsTypedArray.recycle()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionHeaderAttributes) return false

        if (size != other.size) return false

        return true
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }

    override fun toString(): String {
        return "OttoSectionHeaderComponentAttributes(attrsTypedArray=$attrsTypedArray)"
    }


}
