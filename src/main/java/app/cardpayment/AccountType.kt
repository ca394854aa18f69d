/*
 * Debit, Credit or Any account choice; toString prints each constant under its own capitalised
 * name.
 */
package app.cardpayment

enum class AccountType {
    Debit, Credit, Any;
    override fun toString(): String {
        return when (this) {
            Debit -> "Debit"
            Credit -> "Credit"
            Any -> "Any"
        }
    }
}
