/*
 * Supplies the string resource id used to label a value in an option list.
 */
package payment.status

interface NameResProvider {
    fun getNameResId(): Int
}
