package app.logging2

/**
 * Receipt label groups
 */
sealed class ReceiptLabels private constructor(
    val receiptExtrasHeader: String,
    val vat: String,
    val receiptExtrasTotal: String
) {
    /**
     * Swedish receipt labels
     */
    object SwedishReceiptLabels: ReceiptLabels("extras", "moms", "totalt")
}
