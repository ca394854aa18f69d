/*
 * Maps raw integer codes to label sizes; any code without a matching entry falls back to
 * SIZE_DEFAULT.
 */
package app.label

enum class LabelSize(val value: Int) {
    SIZE_SMALL(0x00),
    SIZE_MEDIUM(0x01),
    SIZE_LARGE(0x02),
    SIZE_DEFAULT(0x03);

    companion object {
        fun fromValue(value: Int): LabelSize {
            return entries.find { it.value == value } ?: SIZE_DEFAULT
        }
    }
}
