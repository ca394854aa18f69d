/*
 * Declares an empty class whose only member is a companion object.
 */
package app.paypal

class PayPalHolder {
    companion object
}
