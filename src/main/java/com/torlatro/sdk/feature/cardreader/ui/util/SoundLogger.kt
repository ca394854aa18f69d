/*
 * Supplies one lazily created logger, tagged MediaPlayer, for sound playback.
 */
package com.torlatro.sdk.feature.cardreader.ui.util

import app.logging3.Logger as Logger2

private val mediaPlayerLogger: Logger2 by lazy { Logger2.forTag("MediaPlayer") }

fun getLogger(): Logger2 {
    return mediaPlayerLogger
}
