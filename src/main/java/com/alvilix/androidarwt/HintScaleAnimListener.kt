/*
 * Moves the letter hint forward each time a hint sound finishes, keeping progress in the shared
 * static hintIndex.
 */
package com.alvilix.androidarwt

import android.media.MediaPlayer

import com.alvilix.utils.GameAssets
import com.alvilix.utils.MediaPlayerManager

internal class HintScaleAnimListener(private val play: WordsTrainPlay): MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        WordsTrainPlay.hintIndex += 1
        if (WordsTrainPlay.hintIndex < play.lettersList.size) {
            play.hintNextLetter(WordsTrainPlay.hintIndex)
        } else if (WordsTrainPlay.hintIndex == play.lettersList.size) {
            MediaPlayerManager.getInstance().play(play, GameAssets.getObjectSound(WordsTrainPlay.index),
                MediaPlayer.OnCompletionListener { play.hintStep2() })
        }
    }
}
