/*
 * Plays one of two raw sound resources through a single reusable MediaPlayer. Each play call stops
 * and resets the player, opens the chosen resource and prepares it asynchronously. The prepared
 * listener then starts playback, and on completion the player may be released.
 */
package com.torlatro.sdk.feature.cardreader.ui.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import resources.SoundResources

/**
 * A sound player using a [MediaPlayer].
 */
internal class SoundPlayer {
    private val player = MediaPlayer().apply {
        // Returning true marks the error as handled, so the completion listener is not invoked for
        // it.
        setOnErrorListener { player, what, extra ->
            getLogger().w("mediaplayer error: $what:$extra")
            return@setOnErrorListener true
        }
        setOnPreparedListener {
            it.start()
        }
        setOnCompletionListener {
            if (releaseOnCompletion) it.release()
        }
        isLooping = false
        setVolume(1.0f, 1.0f)
    }

    // Whether the player is released once the current sound has completed
    private var releaseOnCompletion = false

    fun play(context: Context, sound: SoundEffect, releaseOnCompletion: Boolean) {
        try {
            with(player) {
                if (isPlaying) stop()
                reset()

                // This is set before preparing so that the completion listener, registered at
                // construction, sees this call's choice.
                this@SoundPlayer.releaseOnCompletion = releaseOnCompletion

                val afd: AssetFileDescriptor = when (sound) {
                    SoundEffect.TRANSACTION_COMPLETE -> {
                        context.resources.openRawResourceFd(SoundResources.TRANSACTION_COMPLETE)
                    }
                    SoundEffect.TRANSACTION_CANCELLED -> {
                        context.resources.openRawResourceFd(SoundResources.TRANSACTION_CANCELLED)
                    }
                }

                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                // prepareAsync returns at once; playback begins only in the prepared listener.
                prepareAsync()
                afd.close()
            }
        } catch (exception: Exception) {
            getLogger().e("Error when preparing and playing sound", exception)
        }

    }
}
