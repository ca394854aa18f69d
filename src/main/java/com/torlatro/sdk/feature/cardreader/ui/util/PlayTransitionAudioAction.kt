package com.torlatro.sdk.feature.cardreader.ui.util

import android.media.MediaPlayer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.transition.Transition

/**
 * Releases the [player] on destroy once it is no longer playing, and detaches
 * itself from [transition] and [lifecycle].
 */
class PlayTransitionAudioAction(
    private val lifecycle: Lifecycle,
    private val transition: Transition,
    private val player: MediaPlayer,
) : DefaultLifecycleObserver {
    private var released = false

    private fun release() {
        // released stops a second release; a player still playing at destroy is released
        // when its playback completes.
        if (!released && !player.isPlaying) {
            released = true
            player.release()
            transition.setEpicenterCallback(null)
            lifecycle.removeObserver(this)
        } else if (!released) {
            player.setOnCompletionListener { release() }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        release()
    }
}
