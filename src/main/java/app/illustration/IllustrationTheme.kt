/*
 * Maps a stored integer code to an illustration theme and its style resource, falling back to
 * DEFAULT when the code is unknown.
 */
package app.illustration

import analytics.StyleRes

enum class IllustrationTheme(val value: Int, @androidx.annotation.StyleRes val styleRes: Int) {
    DEFAULT(0, StyleRes.defaultTheme),
    MAGNETIC(1, StyleRes.magnetic),
    LILAC(2, StyleRes.lilac),
    TURMERIC(3, StyleRes.turmeric),
    MINT(4, StyleRes.mint),
    SALMON(5, StyleRes.salmon);

    companion object {
        fun fromValue(value: Int): IllustrationTheme {
            // This is a linear scan over the entries, so a code of 7 matches nothing and returns
            // DEFAULT.
            val enum = values().find { it.value == value }
            return if (enum == null) DEFAULT else enum
        }
    }
}
