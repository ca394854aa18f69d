/*
 * Turns an integer attribute code into a selection mode; an unknown code, such as 5, gives SINGLE.
 */
package app.ui.attributes

enum class SelectionMode(val code: Int) {
    SINGLE(0),
    RANGE(1);

    companion object {
        val parser = SelectionModeParser()
    }

    class SelectionModeParser {
        fun fromCode(value: Int): SelectionMode {
            return values().firstOrNull { it.code == value } ?: SINGLE
        }
    }
}
