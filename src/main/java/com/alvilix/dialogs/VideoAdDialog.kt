/*
 * Asks the user whether to watch a video ad. Tapping watch publishes VideoAdEvent(true) on RxBus
 * and closes the dialog. Cancel closes it without publishing anything.
 */
package com.alvilix.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.alvilix.androidarwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent

class VideoAdDialog : SimpleDialogFragment() {
    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {
        val inflater = LayoutInflater.from(activity)
        val v = inflater.inflate(R.layout.video_ad_dialog, null) // Here I use a custom view
        // Publishes before dismissing.
        v.findViewById<View>(R.id.watch_button).setOnClickListener {
            RxBus.publish(RxEvent.VideoAdEvent(true))
            dismiss()
        }
        v.findViewById<View>(com.khalid.captchadialog.R.id.cancel_button).setOnClickListener { dismiss() }
        // Back presses and outside touches cannot close it, so the only ways out are the two
        // buttons.
        isCancelable = false
        builder.setView(v)
        return builder
    }

    /**
     * Uses the same theme as SettingsDialog.
     */
    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    companion object {
        var TAG = "VideoAdDialog"
        fun show(activity: FragmentActivity) {
            val dialog = VideoAdDialog()
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }
}
