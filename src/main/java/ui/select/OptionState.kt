/*
 * Per-option state that sets a select row's selected and enabled flags.
 */
package ui.select

enum class OptionState { DEFAULT, SELECTED, DISABLED }
