/*
 * Transaction kinds whose toString returns exactly each constant's name.
 */
package app.remote

enum class TransactionType {
    Payment, Refund;

    override fun toString(): String {
        return when (this) {
            Payment -> "Payment"
            Refund -> "Refund"
        }
    }
}
