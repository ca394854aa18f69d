/*
 * Exposes accessibility modes through a function that returns a list of AccessibilityMode values
 * each time it is called.
 */
package cardreader

interface AccessibilityFeatureProvider {
    val accessibilityModes: () -> List<AccessibilityMode>
}
