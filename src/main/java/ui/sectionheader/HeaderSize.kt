/*
 * Header size with an integer code; unknown codes fall back to DEFAULT, so 5 gives DEFAULT.
 */
package ui.sectionheader

enum class HeaderSize(
    val code: Int,
) {
    DEFAULT(0),
    SMALL(1);

    companion object {
        internal fun fromCode(value: Int): HeaderSize {
            return values().find { it.code == value } ?: DEFAULT
        }
    }
}
