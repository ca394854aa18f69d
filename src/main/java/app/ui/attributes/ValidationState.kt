/*
 * Turns integer codes 0 to 3 into validation states; any other code, such as -1 or 7, gives
 * DEFAULT.
 */
package app.ui.attributes

enum class ValidationState(val code: Int) {
    DEFAULT(0),
    SUCCESS(1),
    ERROR(2),
    DISABLED(3);

    companion object {
        val parser = ValidationStateParser()
    }

    class ValidationStateParser {
        fun fromCode(value: Int): ValidationState {
            return values().firstOrNull { it.code == value } ?: DEFAULT
        }
    }
}
