/*
 * Process-wide wrapper around its own TrainMediaPlayerManager, reached through getInstance; play,
 * stop and setVolume pass straight through.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer

/**
 * A single player of its own, apart from the train and background players, so a letter or word can
 * play while the train sound plays. The playing itself is TrainMediaPlayerManager's.
 */
class MediaPlayerManager {
    private val player = TrainMediaPlayerManager()

    /**
     * completionListener defaults to null for callers that need no end callback.
     */
    fun play(context: Context, byteArray: ByteArray, completionListener: MediaPlayer.OnCompletionListener? = null) {
        player.play(context, byteArray, completionListener)
    }

    fun stop() {
        player.stop()
    }

    fun setVolume(volume: Float) {
        player.setVolume(volume)
    }

    companion object {
        private var manager: MediaPlayerManager? = null

        @JvmStatic
        fun getInstance(): MediaPlayerManager {
            // Created on the first call and kept in the companion, so every later call returns the
            // same wrapper.
            if (manager == null) {
                manager = MediaPlayerManager()
            }
            return manager!!
        }
    }
}
