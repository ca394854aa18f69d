package com.torlatro.sdk.feature.cardreader.ui

/**
 * The running part of the card reader feature: started and stopped with the feature.
 */
interface Manager {
    fun start()
    fun stop()
}
