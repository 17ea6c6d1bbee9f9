package com.alvilix.androidarwt

import android.media.MediaPlayer

internal class TouchCompletionListener(private val play: WordsTrainPlay) : MediaPlayer.OnCompletionListener {

    /**
     * The word is checked only after the touch sound ends, and only when every box is matched.
     */
    override fun onCompletion(mp: MediaPlayer) {
        //call function to check and next logic if user complete the word
        if (WordsTrainPlay.matchedBoxes == WordsTrainPlay.totalBoxes) this.play.checkWordIsCompleted()
    }
}
