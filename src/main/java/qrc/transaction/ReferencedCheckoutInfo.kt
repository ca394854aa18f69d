/*
 * Adds a reference string to the checkout view; CheckoutInfo implements it.
 */
package qrc.transaction

public interface ReferencedCheckoutInfo : QrcCheckoutInfo {
    public val reference: String
}
