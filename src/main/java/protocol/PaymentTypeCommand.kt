/*
 * SV request carrying the SetPaymentType sub-code and a payment type byte.
 */
package protocol

import gardaria.printer.PrinterRequest

/**
 * Sets the payment type.
 */
class PaymentTypeCommand(
    private val swedishCommand: Byte = MeterCommand.SetPaymentType.code,
    private val paymentType: Byte
) : PrinterRequest("SV") {

    enum class PaymentType2 {
        Cash,
        Invoice,
        NoShow,
        CreditCard,
        Unknown;

        /**
         * Unknown is declared last but maps to 0, so use code rather than ordinal when filling
         * paymentType.
         */
        val code: Byte
            get() = when (this) {
                Cash -> 1
                Invoice -> 2
                NoShow -> 3
                CreditCard -> 4
                Unknown -> 0
            }.toByte()
    }
}
