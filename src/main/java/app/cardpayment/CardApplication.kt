package app.cardpayment

/** A payment application on the card, as the reader lists it: the same type as NamedItem. */
typealias CardApplication = NamedItem
