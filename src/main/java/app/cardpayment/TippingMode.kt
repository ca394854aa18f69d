package app.cardpayment

internal enum class TippingMode {
    None, Default, Amount, Percentage
}
