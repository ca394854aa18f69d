/*
 * Maps stored integer values to interaction modes, falling back to STATIC for any unknown value.
 */
package app.message2

enum class InteractionMode(
    val value: Int
) {
    STATIC(0),
    INTERACTIVE(1);

    companion object {
        fun fromValue(value: Int): InteractionMode {
            return InteractionMode.values()
                .firstOrNull { it.value == value } ?: STATIC
        }
    }
}
