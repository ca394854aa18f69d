package app.cardpayment

enum class TippingMode {
    None, Default, Amount, Percentage
}
