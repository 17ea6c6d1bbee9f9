package com.alvilix.androidarwt

import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.alvilix.models.LetterModel

/**
 * Drag-and-drop for a letter button. Down records the grab offset, move makes the view follow the
 * finger, and up either drops it into a matching box or sends it back to its start.
 */
class WordsTrainPlayTouchListener(private val play: WordsTrainPlay) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                // get the difference between the view's top left corner and the pressed position
                play.dX = view.x - event.rawX // rawX => the pressed position on screen
                // The offset keeps the grab point under the finger. For example, view.x 100 and
                // rawX 130 give dX -30, so a later rawX of 200 puts the view at 170.
                play.dY = view.y - event.rawY
                // make elevation to top
                ViewCompat.setElevation(view, play.resources.getDimension(R.dimen.grid_4))
                // put this view to top
                view.bringToFront()
                view.invalidate()
                view.requestLayout()
            }

            MotionEvent.ACTION_MOVE ->
                // move the view (drag) where the pressed position is set (rawX+dx,rawY+dy)
                view.animate()
                        .x(event.rawX + play.dX)
                        .y(event.rawY + play.dY)
                        .setDuration(0)
                        .start()


            MotionEvent.ACTION_UP -> { // ACTION_DOWN-ACTION_MOVE-ACTION_UP

                var match = false
                for (i in 0 until WordsTrainPlay.totalBoxes) { //checking for position matching

                    // Stops at the first matching box, so a letter lands in one box at most.
                    if (play.checkMatchDaba(view, play.dabbasList[i])) {

                        if (!WordsTrainPlay.isPurchased && WordsTrainPlay.shouldShowAds) {
                            // The ad task only starts while some boxes are still unmatched.
                            if (WordsTrainPlay.matchedBoxes != WordsTrainPlay.totalBoxes) {
                                play.initializeAdsTask()
                            }
                        }

                        val letterModel = view.tag as LetterModel
                        play.playLetterSound(letterModel.letter.toString(),
                                TouchCompletionListener(play))

                        match = true
                        break
                    }
                }

                if (!match) { //no match: reset the letter and send it back to its start position
                    val letterModel = view.tag as LetterModel
                    // The letter had been placed in a box and is now dragged out, so the match
                    // count and its box are undone.
                    if (letterModel.isAdjust) {

                        WordsTrainPlay.matchedBoxes -= 1
                        letterModel.isAdjust = false
                        (view as AppCompatButton).setTextColor(
                                play.colorsList[play.word.indexOf(letterModel.letter!!)])
                        view.background = ContextCompat.getDrawable(play, R.drawable.letter_bg_box)
                        play.resetDabba(letterModel)
                    }

                    play.letterPositionAnim(
                            view, letterModel.initX, letterModel.initY)
                }

                play.setCloudWord()
            }
        }

        // Returning true consumes every event, which keeps the following MOVE and UP events coming
        // to this listener.
        return true
    }
}
