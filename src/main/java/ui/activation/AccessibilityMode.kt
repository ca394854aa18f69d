/*
 * The two activation flows that resolveAccessibilityMode chooses between.
 */
package ui.activation

enum class AccessibilityMode {
    Accessibility,
    Default,
}
