/*
 * Slides the top action bar down into view while fading it in, then asks the activity to show the
 * cloud. The bar starts fully above the parent's top edge. A 1.5-second ease-out animation then
 * brings its translationY to zero and its alpha from 0 to 1.
 */
package com.alvilix.androidarwt

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

internal class TopBarAnimRunnable(private val play: WordsTrainPlay): Runnable {

    override fun run() {
        val top_action_bar = this.play.findViewById<ConstraintLayout>(R.id.top_action_bar)
        // Setting y to minus the height moves the bar only by changing translationY. For a bar
        // laid out at top 0 with height 120, translationY becomes -120, and animating it to 0
        // drops the bar 120 pixels.
        top_action_bar.y = -this.play.findViewById<ConstraintLayout>(R.id.top_action_bar).height.toFloat()
        val translationY = PropertyValuesHolder.ofFloat("translationY", 0f)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(this.play.findViewById<ConstraintLayout>(R.id.top_action_bar), translationY, alpha)

        animator.duration = 1500
        animator.interpolator = FastOutSlowInInterpolator()
        animator.start()
        // The listener is added after start but still receives the end, because the animation
        // advances on later frames.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                this@TopBarAnimRunnable.play.cloudAppear()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
    }
}
