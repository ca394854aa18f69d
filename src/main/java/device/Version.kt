/*
 * Wraps an integer that isAtLeast compares with the SDK level.
 */
package device

interface Version {
    val code: Int
}
