/*
 * Pairs a required EMV protocol state with an optional conversation result.
 */
package cardreader.payment.json

internal class EmvResult(
    val state: String,
    val result: String?
)
