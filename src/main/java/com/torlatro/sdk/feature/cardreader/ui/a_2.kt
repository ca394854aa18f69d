package com.torlatro.sdk.feature.cardreader.ui

/**
 * The card reader feature as the application registers it with the SDK (a_2.D from Java).
 */
object a_2 {
    @JvmField
    val D: CardReaderFeature.CardReaderPaymentsFeature = CardReaderFeature.CardReaderPaymentsFeature
}
