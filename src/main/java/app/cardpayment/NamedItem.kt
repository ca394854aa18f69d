/*
 * Contract for items exposing a name and an integer id.
 */
package app.cardpayment

interface NamedItem {
    val name: String
    val id: Int
}
