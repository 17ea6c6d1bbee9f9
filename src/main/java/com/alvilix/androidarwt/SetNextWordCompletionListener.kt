/*
 * Ignores sound completion, so a finished sound triggers no further step.
 */
package com.alvilix.androidarwt

import android.media.MediaPlayer

internal object SetNextWordCompletionListener : MediaPlayer.OnCompletionListener {

    override fun onCompletion(mp: MediaPlayer) {
    }
}
