/*
 * Exposes raw build fields and a locale supplier that BuildSystemInfo reads and formats.
 */
package device

interface BuildInfo {
    val sdkInt: Int
    val device: String
    val model: String
    val manufacturer: String
    val brand: String
    val product: String

    val localeProvider: () -> String
}
