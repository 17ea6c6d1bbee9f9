package com.alvilix.androidarwt

import android.animation.Animator
import android.view.ViewGroup
import com.ilmasoft.aspectratioimageview.AspectRatioImageView

/**
 * Hides the cloud once its animation ends and takes it out of the layout, so it leaves no trace afterwards.
 */
internal class CloudArrivalAnimListener(private val cloudView: AspectRatioImageView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        // This also runs when the animation is cancelled, because Android calls onAnimationEnd
        // after onAnimationCancel.
        cloudView.alpha = 0f
        (cloudView.parent as ViewGroup).removeView(cloudView)
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

}
