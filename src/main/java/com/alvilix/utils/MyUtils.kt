/*
 * Small shared helpers for banner visibility, the in-app dialog, background music from saved
 * settings, store links, random numbers and resource lookup by name.
 */
package com.alvilix.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.alvilix.dialogs.InAppDialog
import kotlin.random.Random

object MyUtils {

    fun hideBanner(banner: ConstraintLayout) {
        // GONE also frees the banner's layout space, unlike INVISIBLE.
        banner.visibility = View.GONE
    }

    fun showBanner(banner: ConstraintLayout) {
        banner.visibility = View.VISIBLE
    }

    fun inAppAlert(activity: FragmentActivity) {
        InAppDialog.show(activity)
    }

    /**
     * bgSound 0 stops the music; 1 to 3 play that background track at soundLevel * 0.01.
     */
    fun setBackgroundSound(context: Context, settingsManager: SettingsManager) {
        when (val bgSound = settingsManager.bgSound) {
            0 -> BGMediaPlayerManager.getInstance().stop()
            in 1..3 -> {
                BGMediaPlayerManager.getInstance().play(context, GameAssets.getBGSound(bgSound - 1))
                BGMediaPlayerManager.getInstance().setVolume(settingsManager.soundLevel * 0.01f)
            }
        }
    }

    /**
     * Opens the store app's page for the package, or the store's web page when no store app is
     * installed.
     */
    @JvmStatic
    fun openMarket(context: Context, packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            // setPackage limits the first intent to the Play Store app; if it is not installed,
            // the web link opens in any app that handles it.
            intent.setPackage("com.android.vending")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * min inclusive, max exclusive.
     */
    fun getRandom(min: Int, max: Int): Int {
        // Random.nextInt throws IllegalArgumentException unless max is greater than min;
        // getRandom(0, 3) gives 0, 1 or 2.
        return Random.nextInt(min, max)
    }

    fun getResID(name: String, type: String, context: Context): Int {
        // Returns 0 when no resource of that name and type exists in this package.
        return context.resources.getIdentifier(name, type, context.packageName)
    }
}
