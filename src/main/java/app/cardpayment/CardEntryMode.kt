package app.cardpayment

enum class CardEntryMode {
    Chip, Swipe, Contactless
}
