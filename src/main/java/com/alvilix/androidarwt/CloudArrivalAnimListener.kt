package com.alvilix.androidarwt

import android.animation.Animator
import com.ilmasoft.aspectratioimageview.AspectRatioImageView

/**
 * Hides the cloud once its arrival animation ends, so it leaves no visible trace afterwards.
 */
internal class CloudArrivalAnimListener(private val cloudView: AspectRatioImageView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        // This also runs when the animation is cancelled, because Android calls onAnimationEnd
        // after onAnimationCancel.
        cloudView.alpha = 0f
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

}
