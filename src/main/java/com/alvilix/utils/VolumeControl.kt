/*
 * Wraps the AudioManager to read the maximum volume of a stream type such as
 * AudioManager.STREAM_MUSIC.
 */
package com.alvilix.utils

import android.content.Context
import android.media.AudioManager

/**
 * Reads stream volumes from the AudioManager. Holds nothing else, so each getInstance call makes a
 * new one.
 */
class VolumeControl(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun getMaxLevel(stream: Int): Int {
        return audioManager.getStreamMaxVolume(stream)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): VolumeControl {
            // !! throws NullPointerException when context is null.
            return VolumeControl(context!!)
        }
    }
}
