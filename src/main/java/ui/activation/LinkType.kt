/*
 * Kinds of link the view model can open, each carrying a tag string.
 */
package ui.activation

enum class LinkType(val tag: String) {
    READ_MORE("#ReadMoreLink"),
    GENERAL_TERMS("#GeneralTermsLink"),
    PAYMENT_TERMS("#PaymentTermsLink"),
    PRIVACY_TERMS("#PrivacyPolicyLink"),
}
