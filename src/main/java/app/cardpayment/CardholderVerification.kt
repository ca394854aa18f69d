/*
 * Enumerates cardholder verification methods, including Unknown.
 */
package app.cardpayment

enum class CardholderVerification {
    Unknown,
    OnlinePin,
    OfflinePin,
    Signature,
    NoCvm,
    OnDevice;

    /**
     * Labels are upper-case with underscores, unlike the constant names: OnlinePin prints
     * ONLINE_PIN.
     */
    override fun toString(): String {
        return when (this) {
            Unknown -> "UNKNOWN"
            OnlinePin -> "ONLINE_PIN"
            OfflinePin -> "OFFLINE_PIN"
            Signature -> "SIGNATURE"
            NoCvm -> "NO_CVM"
            OnDevice -> "ON_DEVICE"
        }
    }
}
