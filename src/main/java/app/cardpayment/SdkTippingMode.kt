package app.cardpayment

enum class SdkTippingMode {
    None,
    Default,
    Amount,
    Percentage,
    SDKConfigured
}
