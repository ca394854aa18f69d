/*
 * Pairs text with its line count; as a data class it compares by value.
 */
package device.protocol

data class PrepareTextResult(
    val text: String,
    val lineCount: Int
)
