/*
 * Status details from requestEmvStatus; state is private, so only the other four fields are
 * readable.
 */
package cardreader.payment.json

class EmvStatusDetails(
    private val state: String,
    val result: String,
    val title: String,
    val description: String,
    val transactionId: String
)
