/*
 * Holds debug and external flags; scopeLabel is "External" when external is true and "Internal"
 * otherwise.
 */
package app.util

internal class BuildFlags(
    private val debug: Boolean,
    private val external: Boolean = false,
) {
    private val scopeLabel = if (external) "External" else "Internal"
}
