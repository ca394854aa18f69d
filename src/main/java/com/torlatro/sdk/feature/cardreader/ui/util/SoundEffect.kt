package com.torlatro.sdk.feature.cardreader.ui.util

/**
 * Sound effects for the Card Reader process.
 */
internal enum class SoundEffect {
    /**
     * Each constant needs its own branch in SoundPlayer.play; that when expression must stay
     * exhaustive.
     */
    TRANSACTION_COMPLETE,
    TRANSACTION_CANCELLED
}
