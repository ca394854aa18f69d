/*
 * Reads the product tier and colour scheme out of a styled-attribute TypedArray once, during
 * construction, and then recycles the array.
 */
package app.ui.style

import analytics.AttrIds
import android.content.res.TypedArray
import app.illustration.IllustrationTheme

data class StyledAttributes(
    private val attrsTypedArray: TypedArray
) {

    val productTier: ProductTier?
    val colorScheme: IllustrationTheme

    init {
        try {
            // A missing attribute reads as -1, which fromOrdinal turns into a null tier.
            productTier =
                ProductTier.fromOrdinal(attrsTypedArray.getInt(AttrIds.PRODUCT_TIER, -1))
            colorScheme = IllustrationTheme.fromValue(
                attrsTypedArray.getInt(
                    AttrIds.COLOR_SCHEME,
                    IllustrationTheme.DEFAULT.ordinal
                )
            )
        } finally {
            // In finally so the array is recycled even when a read throws; it must not be read
            // again after construction.
            attrsTypedArray.recycle()
        }
    }

    override fun toString(): String = "OttoMovieAttr(attrsTypedArray=$attrsTypedArray)"
}
