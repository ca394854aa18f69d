package com.torlatro.sdk.feature.cardreader.payment

/**
 * The card-removal steps under the names the card-removal session uses: the card still read as
 * present after the approval, the remove-card message shown, and the card taken out.
 */
typealias CardInsertedState = CardPresentStep

/** The remove-card message was shown; the card's presence is checked again after it. */
typealias CardRemovalPromptState = RemoveCardMessageStep

typealias CardRemovedState = CardRemovedStep

/** The payment amount is final (gratuity and installments settled). */
typealias PaymentCompleted = PaymentStep.PaymentCompleted
