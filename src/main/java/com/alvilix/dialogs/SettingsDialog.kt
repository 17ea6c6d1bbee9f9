/*
 * Shows a settings panel where the user sets background music, training sound, image and sound
 * hints, volume and font. build inflates the layout, creates the SettingsManager and wires every
 * control. onShow then sizes the window and restores each control's selected state from the stored
 * settings. Each change is saved through SettingsManager and announced on RxBus so other screens
 * can react. build must run before onShow, because onShow reads the manager that build creates.
 */
package com.alvilix.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.FragmentActivity
import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.alvilix.androidarwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.PowerMenuUtils
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.VolumeControl
import com.rey.material.widget.Slider
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

class SettingsDialog : SimpleDialogFragment() {
    /**
     * Created in build through initializeFontMenu and toggled open or shut by the language button.
     */
    var fontMenu: PowerMenu? = null
    /**
     * Null until build runs; the click handlers and onShow depend on it with !!.
     */
    var mSettingsManager: SettingsManager? = null
    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)
        val lp = WindowManager.LayoutParams()
        val layout = this.dialog?.window?.attributes
        lp.copyFrom(layout)
        // Docks the dialog against the end edge of the screen over a transparent background.
        lp.gravity = Gravity.END
        lp.width = ScreenUtils.getScreenHeight()
        lp.height = ScreenUtils.getScreenHeight()
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.dialog?.window?.attributes = lp
        // Values 0 to 3 map to music_off, music_1, music_2 and music_3; any other stored value
        // leaves none of them selected.
        if (mSettingsManager?.bgSound == 0) {
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_off).isSelected = true
        } else if (mSettingsManager?.bgSound == 1) {
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_1).isSelected = true
        } else if (mSettingsManager?.bgSound == 2) {
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_2).isSelected = true
        } else if (mSettingsManager?.bgSound == 3) {
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.music_3).isSelected = true
        }
        if (mSettingsManager!!.trainSound) {
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.train_sound).isSelected = true
        }
        if (mSettingsManager!!.imageHint) {
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.image_visible).isSelected = true
        }
        if (mSettingsManager!!.soundHint) {
            (dialog as Dialog).findViewById<AppCompatImageButton>(R.id.image_sound).isSelected = true
        }
        // The button shows the stored font name until a menu pick replaces it.
        val button = (dialog as Dialog).findViewById<AppCompatButton>(R.id.language_button)
        button.text = mSettingsManager?.fontName
    }

    /**
     * Acts only when the chosen track differs from the stored one, so tapping the already selected
     * button publishes nothing. For example, with 1 stored, tapping music_2 saves 2, publishes
     * SoundEvent(2), selects music_2 and clears the other three.
     */
    fun setSoundButtonSelected(sound: Int?, view: View?, view1: View?, view2: View?, view3: View?) {
        val currentSound = mSettingsManager!!.bgSound
        if (sound == null || currentSound != sound) {
            mSettingsManager!!.bgSound = sound!!
            RxBus.publish(RxEvent.SoundEvent(sound))
            view?.isSelected = true
            view1?.isSelected = false
            view2?.isSelected = false
            view3?.isSelected = false
        }
    }

    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {
        // Must come first: the listeners wired below and onShow all read this manager.
        mSettingsManager = SettingsManager(requireContext())
        val inflater = LayoutInflater.from(activity)
        val v = inflater.inflate(R.layout.setting, null) // Here I use a custom view
        initializeFontMenu(v)
        v.findViewById<View>(R.id.music_off).setOnClickListener { view: View? ->
            setSoundButtonSelected(0, view, v.findViewById(R.id.music_1), v.findViewById(R.id.music_2), v.findViewById(R.id.music_3))
        }
        v.findViewById<View>(R.id.music_1).setOnClickListener { view: View? ->
            setSoundButtonSelected(1, view, v.findViewById(R.id.music_off), v.findViewById(R.id.music_2), v.findViewById(R.id.music_3))
        }
        v.findViewById<View>(R.id.music_2).setOnClickListener { view: View? ->
            setSoundButtonSelected(2, view, v.findViewById(R.id.music_off), v.findViewById(R.id.music_1), v.findViewById(R.id.music_3))
        }
        v.findViewById<View>(R.id.music_3).setOnClickListener { view: View? ->
            setSoundButtonSelected(3, view, v.findViewById(R.id.music_off), v.findViewById(R.id.music_1), v.findViewById(R.id.music_2))
        }
        // Each toggle below flips its stored flag, mirrors it in the button's selected state and
        // publishes the new value.
        v.findViewById<View>(R.id.train_sound).setOnClickListener { view: View ->
            if (mSettingsManager!!.trainSound) {
                mSettingsManager?.trainSound = false
                view.isSelected = false
                RxBus.publish(RxEvent.TrainSoundEvent(false))
            } else {
                mSettingsManager?.trainSound = true
                view.isSelected = true
                RxBus.publish(RxEvent.TrainSoundEvent(true))
            }
        }
        v.findViewById<View>(R.id.image_sound).setOnClickListener { view: View ->
            if (mSettingsManager!!.soundHint) {
                mSettingsManager?.soundHint = false
                view.isSelected = false
                RxBus.publish(RxEvent.SoundHintEvent(false))
            } else {
                mSettingsManager?.soundHint = true
                view.isSelected = true
                RxBus.publish(RxEvent.SoundHintEvent(true))
            }
        }
        v.findViewById<View>(R.id.image_visible).setOnClickListener { view: View ->
            if (mSettingsManager!!.imageHint) {
                mSettingsManager?.imageHint = false
                view.isSelected = false
                RxBus.publish(RxEvent.ImageHintEvent(false))
            } else {
                mSettingsManager?.imageHint = true
                view.isSelected = true
                RxBus.publish(RxEvent.ImageHintEvent(true))
            }
        }
        // Tapping the button again while the menu is open closes it.
        v.findViewById<View>(R.id.language_button).setOnClickListener { view: View ->
            if (fontMenu!!.isShowing) {
                fontMenu?.dismiss()
            } else {
                // Raises the menu by half the button's height, e.g. a 48 px button gives a -24
                // offset.
                fontMenu?.showAtCenter(view, 0, -view.height / 2)
            }
        }
        val volumeSlider = v.findViewById<Slider>(R.id.volume_slider)
        // Integer division halves the stream's maximum level, so a maximum of 15 gives a range of
        // 0 to 7.
        volumeSlider.setValueRange(0, VolumeControl.getInstance(context).getMaxLevel(AudioManager.STREAM_MUSIC) / 2, false)
        // Passing false sets the start value without animating it.
        volumeSlider.setValue(mSettingsManager?.soundLevel!!.toFloat(), false)
        // Publishes every position change, whether or not the user moved the slider.
        volumeSlider.setOnPositionChangeListener { slider, fromUser, oldPos, newPos, oldValue, newValue ->
            Log.d(TAG, "Value: $newValue")
            RxBus.publish(RxEvent.VolumeEvent(newValue))
        }
        builder.setView(v)
        return builder
    }

    /**
     * Rebuilds the font menu on each call; a pick updates the button text, closes the menu, stores
     * the font and announces its title.
     */
    private fun initializeFontMenu(layoutView: View) {
        val context = requireContext()
        fontMenu = PowerMenuUtils.getFontMenu(context, this, object : OnMenuItemClickListener<PowerMenuItem> {
            override fun onItemClick(position: Int, item: PowerMenuItem) {
                fontMenu?.selectedPosition = position
                val button = layoutView.findViewById<AppCompatButton>(R.id.language_button)
                button.text = item.title
                fontMenu?.dismiss()
                changeFont(position)
                RxBus.publish(RxEvent.FontEvent(item.title.toString()))
            }
        })
    }

    /**
     * The position indexes both font_files and font_names, so the two arrays must be in the same
     * order and at least as long as the menu. Position 2 stores font_files[2] as the font and
     * font_names[2] as its name.
     */
    fun changeFont(font: Int) {
        if (mSettingsManager != null) {
            val fontFiles = resources.getStringArray(R.array.font_files)
            mSettingsManager?.font = fontFiles[font]
        }
        if (mSettingsManager != null) {
            val fontNames = resources.getStringArray(R.array.font_names)
            mSettingsManager?.fontName = fontNames[font]
        }
    }

    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    /**
     * TAG doubles as the fragment manager tag for the shown dialog.
     */
    companion object {
        var TAG = "SettingsDialog"
        fun show(activity: FragmentActivity) {
            val dialog = SettingsDialog()
            dialog.show(activity.supportFragmentManager, TAG)
        }
    }
}
