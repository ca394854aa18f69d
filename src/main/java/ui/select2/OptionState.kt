/*
 * The three states an option's row can take: plain, picked or disabled.
 */
package ui.select2

enum class OptionState {
    DEFAULT, SELECTED, DISABLED
}
