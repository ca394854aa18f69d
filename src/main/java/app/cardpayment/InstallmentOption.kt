package app.cardpayment

import java.util.UUID

class InstallmentOption(
    private val id: UUID,
    val cardType: AccountType,
    val installments: Int
) {
    constructor(cardType: AccountType, installments: Int) : this(UUID.randomUUID(), cardType, installments)

    override fun toString(): String =
        "InstallmentOption($cardType, $installments)"
}
