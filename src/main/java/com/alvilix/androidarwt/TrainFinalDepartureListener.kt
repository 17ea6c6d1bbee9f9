/*
 * Completion listener whose callback does nothing when a MediaPlayer finishes playing.
 */
package com.alvilix.androidarwt

import android.media.MediaPlayer

object TrainFinalDepartureListener : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer?) {
    }
}
