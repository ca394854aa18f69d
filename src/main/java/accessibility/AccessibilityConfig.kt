/*
 * Settings read by setAccessibilityConfig's delegate; a null field keeps the default.
 */
package accessibility

class AccessibilityConfig {

    var action: (() -> Unit)? = null
    var className: String? = null
    var checked: Boolean? = null
}
