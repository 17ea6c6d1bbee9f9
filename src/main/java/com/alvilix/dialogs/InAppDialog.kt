/*
 * Shows a dialog where the player either starts an in-app purchase or spends collected coins to
 * unlock two levels. build() creates the three managers and wires the four buttons before handing
 * the layout to the builder. onShow() then sizes the window, disables unlock buttons for levels
 * already stored as unlocked and fills in the coin count. A successful unlock deducts coins,
 * stores the level flag, refreshes the button and coin text in place and publishes a
 * LevelUnlockedEvent on RxBus.
 */
package com.alvilix.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity

import com.avast.android.dialogs.core.BaseDialogFragment
import com.avast.android.dialogs.fragment.SimpleDialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.alvilix.androidarwt.R
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.LevelManager
import com.alvilix.utils.SettingsManager

class InAppDialog : SimpleDialogFragment() {

    /**
     * Assigned in build(), which must run before onShow() reads them, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLevelManager: LevelManager
    lateinit var mCoinsManager: CoinsManager
    lateinit var mSettingsManager: SettingsManager

    companion object {
        var TAG = "VideoAdDialog"

        fun show(activity: FragmentActivity) {
            InAppDialog().show(activity.supportFragmentManager, TAG)
        }
    }

    override fun onShow(dialog: DialogInterface?) {
        super.onShow(dialog)

        val params = WindowManager.LayoutParams()
        // Copying the current attributes first keeps every other window setting, so only width and
        // height change when params is assigned back.
        params.copyFrom(this.dialog?.window?.attributes)

        params.width = (ScreenUtils.getScreenHeight())
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // A transparent window lets only the inflated layout's own background show.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.dialog?.window?.attributes = params

        // Flags saved by earlier unlocks disable the matching button each time the dialog opens,
        // while the click handlers below disable it only inside the open dialog.
        if (mLevelManager.getLevel2()) {
            val button = (dialog as Dialog).findViewById<AppCompatButton>(R.id.level4_unlock_button)
            button.isEnabled = false
            button.text = getString(R.string.unlocked)
        }

        if (mLevelManager.getLevel3()) {
            val button = (dialog as Dialog).findViewById<AppCompatButton>(R.id.level5_unlock_button)
            button.isEnabled = false
            button.text = getString(R.string.unlocked)
        }


        // collected_coins is a format string; the current balance fills its placeholder.
        var coin_info: String = getString(R.string.collected_coins)
        coin_info = String.format(coin_info, mCoinsManager.getCoins())
        val coinInfoTextView = (dialog as Dialog).findViewById<TextView>(R.id.coin_info)
        coinInfoTextView.text = coin_info
    }

    override fun getTheme(): Int {
        return R.style.SettingsTheme
    }

    override fun build(builder: BaseDialogFragment.Builder): BaseDialogFragment.Builder {
        mSettingsManager = SettingsManager(requireContext())
        mLevelManager = LevelManager(requireContext())
        mCoinsManager = CoinsManager(requireContext())
        val context = requireActivity().applicationContext
        val layoutInflater = LayoutInflater.from(context)
        val rootView = layoutInflater.inflate(R.layout.inapp_dialog, null)
        // The dialog only announces the purchase request on RxBus and closes; whatever subscribes
        // to StartInAppEvent runs the purchase.
        rootView.findViewById<View>(R.id.buy_button).setOnClickListener { v: View? ->
            RxBus.publish(RxEvent.StartInAppEvent(true))
            dismiss()
        }
        rootView.findViewById<View>(com.khalid.captchadialog.R.id.cancel_button).setOnClickListener { view: View? -> dismiss() }
        rootView.findViewById<View>(R.id.level4_unlock_button).setOnClickListener { view ->
            if (mCoinsManager.getCoins() >= 2500) {
                mCoinsManager.setCoins(mCoinsManager.getCoins() - 2500)

                // The level4 button stores the level2 flag, the same flag onShow() checks for this
                // button.
                mLevelManager.setLevel2(true)

                var success: String = getString(R.string.successful_unlock)
                success = String.format(success, getString(R.string.level2))

                Toast.makeText(
                    requireContext(),
                    success, Toast.LENGTH_LONG
                ).show()

                (view as AppCompatButton).isEnabled = false
                view.text = getString(R.string.unlocked)
                // The coin text is rewritten in place so the new balance shows without reopening
                // the dialog.
                rootView.findViewById<TextView>(R.id.coin_info).text =
                    String.format(getString(R.string.collected_coins), mCoinsManager.getCoins())

                // Published after the flag is stored, so any subscriber that reads LevelManager
                // finds the level already unlocked.
                RxBus.publish(RxEvent.LevelUnlockedEvent(2))
            } else {
                var warning = getString(R.string.low_coin_warning)
                warning = String.format(warning, getString(R.string.level2))

                Toast.makeText(
                    requireContext(),
                    warning, Toast.LENGTH_LONG
                ).show()
            }
        }

        rootView.findViewById<View>(R.id.level5_unlock_button).setOnClickListener { view ->
            if (mCoinsManager.getCoins() >=5000) {
                if(mLevelManager.getLevel2()){
                    mCoinsManager.setCoins(mCoinsManager.getCoins() - 5000)
                    mLevelManager.setLevel3(true)

                    var success: String = getString(R.string.successful_unlock)
                    success = String.format(success, getString(R.string.level3))

                    Toast.makeText(
                        requireContext(),
                        success, Toast.LENGTH_LONG
                    ).show()

                    (view as AppCompatButton).isEnabled = false
                    view.text = getString(R.string.unlocked)
                    rootView.findViewById<TextView>(R.id.coin_info).text =
                        String.format(getString(R.string.collected_coins), mCoinsManager.getCoins())

                    RxBus.publish(RxEvent.LevelUnlockedEvent(3))
                } else{

                    Toast.makeText(
                        requireContext(),
                        getString(R.string.level_warning), Toast.LENGTH_LONG
                    ).show()
                }

            } else {
                var warning = getString(R.string.low_coin_warning)
                warning = String.format(warning, getString(R.string.level3))

                Toast.makeText(
                    requireContext(),
                    warning, Toast.LENGTH_LONG
                ).show()
            }
        }



        // Back presses and outside touches do not close the dialog, so only the buy and cancel
        // buttons dismiss it.
        isCancelable = false
        builder.setView(rootView)
        return builder
    }

}
