/*
 * Reads the illustration type and theme from a styled attribute array once, at construction, then
 * recycles the array. The parsed values can be read from outside but are set only here.
 */
package app.illustration

import analytics.AttrIds
import android.content.res.TypedArray

data class OttoIllustrationAttr(private val attrsTypedArray: TypedArray) {

    var illustrationType: IllustrationType? = null
        private set

    var theme: IllustrationTheme = IllustrationTheme.DEFAULT
        private set

    init {
        // -1 matches no ordinal, so a missing illustrationType attribute leaves the type null.
        val defaultIllustrationType = -1
        val defaultTheme = theme

        try {
            illustrationType = IllustrationType.fromOrdinal(
                attrsTypedArray.getInt(AttrIds.illustrationType, defaultIllustrationType)
            )
            theme = IllustrationTheme.fromValue(attrsTypedArray.getInt(AttrIds.illustrationTheme, defaultTheme.value))
        } finally {
            attrsTypedArray.recycle()
        }
    }
}
