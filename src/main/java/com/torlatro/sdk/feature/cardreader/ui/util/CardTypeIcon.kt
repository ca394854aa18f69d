/*
 * Maps a card type name to the drawable resource of its card icon.
 */
package com.torlatro.sdk.feature.cardreader.ui.util

import androidx.annotation.DrawableRes
import cardreader.ui.impl.DrawableResources

/**
 * Matching is exact and case-sensitive: all three ELO names share one icon, while null, "UNKNOWN"
 * and any unlisted name fall back to the unknown-card icon.
 */
@DrawableRes
internal fun cardTypeIcon(cardType: String?): Int = when (cardType) {
    "AMERICAN_EXPRESS" -> DrawableResources.CARD_AMEX
    "CARNET" -> DrawableResources.CARD_CARNET
    "DINERS" -> DrawableResources.CARD_DINERS
    "JCB" -> DrawableResources.CARD_JCB
    "MAESTRO" -> DrawableResources.CARD_MAESTRO
    "MASTERCARD" -> DrawableResources.CARD_MASTERCARD
    "UNION_PAY" -> DrawableResources.CARD_UNION_PAY
    "V_PAY" -> DrawableResources.CARD_V_PAY
    "VISA" -> DrawableResources.CARD_VISA
    "VISA_ELECTRON" -> DrawableResources.CARD_VISA_ELECTRON
    "ELO" -> DrawableResources.CARD_ELO
    "ELO_CREDIT" -> DrawableResources.CARD_ELO
    "ELO_DEBIT" -> DrawableResources.CARD_ELO
    "UNKNOWN" -> DrawableResources.CARD_UNKNOWN
    else -> DrawableResources.CARD_UNKNOWN
}
