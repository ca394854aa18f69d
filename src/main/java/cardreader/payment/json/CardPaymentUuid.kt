/*
 * Holds one card payment UUID string, as produced by CardPaymentUuidParser.
 */
package cardreader.payment.json

class CardPaymentUuid(val cardPaymentUuid: String)
