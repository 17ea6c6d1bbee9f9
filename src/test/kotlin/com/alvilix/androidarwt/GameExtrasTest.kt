/*
 * Robolectric tests that open the home and game screens through Host. They work the settings,
 * in-app and video-ad dialogs, letter drops and activity lifecycles. They then check what lands in
 * SettingsManager, CoinsManager and LevelManager, in toasts and in the background player. Purchase
 * state comes from BillingClient's test hooks, and the player is read by reflection. Helpers at
 * the top wait for dialogs, tap their buttons and drain started-activity intents. Each test builds
 * its own activities, and setUp and tearDown reset Host and billing ownership between tests.
 */
package com.alvilix.androidarwt

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.alvilix.dialogs.InAppDialog
import com.alvilix.dialogs.SettingsDialog
import com.alvilix.dialogs.VideoAdDialog
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.GameAssets
import com.alvilix.utils.LevelManager
import com.alvilix.utils.SettingsManager
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.rey.material.widget.Slider
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** Jobs 12-16 and 18 (settings, unlocks, purchase, ads, background music) and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class GameExtrasTest {
    /**
     * The product ID that ownForTest marks as owned to make the copy a paid one.
     */
    private val sku = "com.alvilix.androidarwt.producta"

    @Before fun setUp() {
        Host.setUp()
    }
    /**
     * Clearing ownership here keeps a purchase made in one test from turning the next test's copy
     * into a paid one.
     */
    @After fun tearDown() { Host.tearDown(); BillingClient.clearOwnedForTest() }

    /** The background player, or null when none is held. */
    private fun music() = BGMediaPlayerManager::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(BGMediaPlayerManager.getInstance()) as MediaPlayer?

    /** Bytes of the newest background track handed to the player (null if none), forgetting all so far. */
    private fun bgPlayed(): ByteArray? = Host.tracks.lastOrNull().also { Host.tracks.clear() }

    /**
     * After Host.idle(100) the dialog fragment is in the manager. last() takes the newest of type
     * T, because reopening a dialog adds another, and dialog!! throws when no dialog has been
     * created.
     */
    private inline fun <reified T : DialogFragment> shown(a: FragmentActivity): Dialog {
        Host.idle(100)
        return a.supportFragmentManager.fragments.filterIsInstance<T>().last().dialog!!
    }

    /**
     * Clicks the view with that ID, then idles 100 ms so work posted by the click runs before the
     * caller asserts.
     */
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick().also { Host.idle(100) }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Pulls started intents until none is left, so each call also clears the record; a later call
     * sees only activities started since.
     */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.toList()

    private fun drop(play: WordsTrainPlay, letter: View, wagon: View) {
        Host.drop(play, letter, wagon)
        // Three seconds let whatever the drop sets off, such as job16's ads and reward, finish
        // before the caller asserts.
        Host.idle(3_000)
    }

    @Test
    fun job12_settingsApplyAtOnceAndAreSaved() {
        val play = Host.game()
        val saved = SettingsManager(play)
        // Drops the tracks played while the game opened, so the next bgPlayed returns only the
        // track chosen in the dialog.
        bgPlayed()
        play.findViewById<View>(R.id.settings_button).performClick()
        val d = shown<SettingsDialog>(play)

        // music_2 saves 2, which plays item 1 of the background set because setBackgroundSound
        // subtracts one.
        d.tap(R.id.music_2)
        assertEquals(2, saved.bgSound)
        assertArrayEquals(GameAssets.getBGSound(1), bgPlayed())
        assertTrue(music()!!.isPlaying)

        d.tap(R.id.train_sound)
        assertFalse(saved.trainSound)
        d.tap(R.id.image_sound)
        assertFalse(saved.soundHint)
        val picture = play.findViewById<View>(R.id.word_card)
        d.tap(R.id.image_visible)
        assertFalse(saved.imageHint)
        // Turning the image hint off hides the word card with INVISIBLE, and a second tap shows it
        // again.
        assertEquals(View.INVISIBLE, picture.visibility)
        d.tap(R.id.image_visible)
        assertTrue(saved.imageHint)
        assertEquals(View.VISIBLE, picture.visibility)

        d.tap(R.id.language_button)
        val fonts = play.supportFragmentManager.fragments.filterIsInstance<SettingsDialog>().last().fontMenu!!
        assertTrue(fonts.isShowing)
        // Picks menu position 1; the saved font file and name must both come from index 1 of their
        // arrays.
        fonts.listView.performItemClick(null, 1, 1)
        Host.idle(100)
        val font = play.resources.getStringArray(R.array.font_files)[1]
        assertEquals(font, saved.font)
        assertEquals(play.resources.getStringArray(R.array.font_names)[1], saved.fontName)
        val face = TypefaceUtils.load(play.assets, "fonts/$font")
        // The identity check holds only if the game applied the same Typeface object that
        // TypefaceUtils.load returns here.
        assertTrue(play.lettersList.all { it.typeface === face })

        val slider = d.findViewById<Slider>(R.id.volume_slider)
        // One pixel inside the right padding is the far end of the track, so a tap there sets the
        // maximum value.
        val x = slider.width - slider.paddingRight - 1f
        val t = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
        Host.idle(1_000)
        assertEquals(slider.maxValue, saved.soundLevel)
        // Volume is soundLevel * 0.01, so a level of 100 gives 1.0.
        assertEquals(saved.soundLevel * 0.01f, shadowOf(music()).leftVolume, 1e-6f)
    }

    @Test
    fun job13_levelsUnlockWithCoins() {
        val home = Host.home()
        // 2500 coins are saved before the game opens, exactly the level-2 price, so unlocking
        // leaves 0.
        CoinsManager(home).setCoins(2500)
        val play = Host.game(home)
        val coins = CoinsManager(play)
        val levels = LevelManager(play)
        InAppDialog.show(play)
        var d = shown<InAppDialog>(play)

        // level4_unlock_button unlocks level 2 and level5_unlock_button unlocks level 3; the IDs
        // do not match the level numbers.
        d.tap(R.id.level4_unlock_button)
        assertTrue(levels.getLevel2())
        assertEquals(0, coins.getCoins())
        assertEquals(play.getString(R.string.successful_unlock).format(play.getString(R.string.level2)), ShadowToast.getTextOfLatestToast())
        assertEquals(play.getString(R.string.collected_coins).format(0), d.findViewById<TextView>(R.id.coin_info).text.toString())
        assertEquals("0", play.text(R.id.coins_button))

        // 5000 is the level-3 price, so this unlock also ends at 0 and the coins button shows it.
        coins.setCoins(5000) // earned meanwhile
        d.tap(R.id.level5_unlock_button)
        assertTrue(levels.getLevel3())
        assertEquals(0, coins.getCoins())
        assertEquals("0", play.text(R.id.coins_button))

        // Reopened, the dialog shows both levels unlocked.
        d.tap(com.khalid.captchadialog.R.id.cancel_button)
        InAppDialog.show(play)
        d = shown<InAppDialog>(play)
        for (id in listOf(R.id.level4_unlock_button, R.id.level5_unlock_button)) {
            assertFalse(d.findViewById<View>(id).isEnabled)
            assertEquals(play.getString(R.string.unlocked), d.findViewById<TextView>(id).text.toString())
        }
        assertEquals(play.getString(R.string.collected_coins).format(0), d.findViewById<TextView>(R.id.coin_info).text.toString())
    }

    @Test
    fun unlockNeedsEnoughCoinsAndLevel3NeedsLevel2() {
        val home = Host.home()
        val coins = CoinsManager(home)
        val levels = LevelManager(home)
        InAppDialog.show(home)
        val d = shown<InAppDialog>(home)
        fun lowCoins(level: Int) = home.getString(R.string.low_coin_warning).format(home.getString(level))

        // 2499 is one coin short of the 2500 level-2 price, so only a warning toast appears and
        // neither the level nor the coins change.
        coins.setCoins(2499)
        d.tap(R.id.level4_unlock_button)
        assertEquals(lowCoins(R.string.level2), ShadowToast.getTextOfLatestToast())
        assertFalse(levels.getLevel2())
        assertEquals(2499, coins.getCoins())

        // With level 2 still locked, level 3 is refused even though 5000 covers its price.
        coins.setCoins(5000)
        d.tap(R.id.level5_unlock_button)
        assertEquals(home.getString(R.string.level_warning), ShadowToast.getTextOfLatestToast())
        assertFalse(levels.getLevel3())
        assertEquals(5000, coins.getCoins())

        levels.setLevel2(true)
        // Level 2 is now open, but 4999 is one short of 5000, so the warning is about coins.
        coins.setCoins(4999)
        d.tap(R.id.level5_unlock_button)
        assertEquals(lowCoins(R.string.level3), ShadowToast.getTextOfLatestToast())
        assertFalse(levels.getLevel3())
        assertEquals(4999, coins.getCoins())
    }

    @Test
    fun job14_buyingTheFullVersionRestartsTheApp() {
        val play = Host.game()
        // Clears the starts from opening the game, so started(play) in buy sees only the InApp
        // launch.
        started(play)
        fun buy(): InApp {
            InAppDialog.show(play)
            shown<InAppDialog>(play).tap(R.id.buy_button)
            val intent = started(play).single()
            assertEquals(InApp::class.java.name, intent.component!!.className)
            // Builds InApp from the captured intent so it runs with the same extras, then idles
            // 500 ms for the billing result before checking.
            return Host.track(Robolectric.buildActivity(InApp::class.java, intent)).setup().get().also { Host.idle(500) }
        }

        // Unpaid: the purchase flow ends without a purchase.
        val unpaid = buy()
        // Without an owned SKU, InApp starts nothing and shows no toast.
        assertTrue(started(unpaid).isEmpty())
        assertNull(ShadowToast.getTextOfLatestToast())

        BillingClient.ownForTest(sku)
        val paid = buy()
        val restart = started(paid).single()
        assertEquals(WordsTrain::class.java.name, restart.component!!.className)
        // NEW_TASK with CLEAR_TASK drops the old back stack, so the restarted WordsTrain is the
        // only activity left.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congrats"))
    }

    @Test
    fun job15_unpaidCopyLoadsAds() {
        val play = Host.game()
        val adButton = play.findViewById<View>(R.id.ad_button)
        assertEquals(View.VISIBLE, adButton.visibility)
        assertTrue(adButton.isEnabled)
        assertEquals(View.VISIBLE, play.findViewById<View>(R.id.bannerAd).visibility)
        // Only an unpaid copy sets a BannerAdListener on the banner; the paid test expects null.
        assertTrue(play.findViewById<AdView>(R.id.adView).adListener is BannerAdListener)
        assertTrue(play.mRewardedVideoAd.isLoaded)
        // The interstitial field is private, so it is read by reflection; renaming the field
        // breaks this line.
        val interstitial = WordsTrainPlay::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(play)
        assertTrue((interstitial as InterstitialAd).isLoaded)
    }

    @Test
    fun paidCopyHidesTheAdButtonAndLoadsNoAds() {
        BillingClient.ownForTest(sku)
        val play = Host.game()
        assertEquals(View.GONE, play.findViewById<View>(R.id.ad_button).visibility)
        assertNull(play.findViewById<AdView>(R.id.adView).adListener)
        // Any throw on reading mRewardedVideoAd passes, because a paid copy must not have a
        // rewarded ad to read.
        assertTrue(runCatching { play.mRewardedVideoAd }.isFailure)
    }

    @Test
    fun job16_adsShowInTurnAndAWatchedVideoPays() {
        val play = Host.game()
        val music = music()!!
        val coins = CoinsManager(play)
        // The ad timer's values are multiplied by 1000 to give the milliseconds Host.idle takes.
        Host.idle(play.adTimer.getInitialTime() * 1000L)

        // First drop: an interstitial (no reward).
        drop(play, play.lettersList[0], play.dabbasList[0])
        // An interstitial pays nothing, while each watched video adds 100: 0 here, then 100, then
        // 200 below.
        assertEquals(0, coins.getCoins())
        // Music must keep playing through each ad.
        assertTrue(music.isPlaying)

        // After the secondary time, the next drop shows the rewarded video, which pays on close.
        Host.idle(play.adTimer.getSecondaryTime() * 1000L)
        drop(play, play.lettersList[1], play.dabbasList[1])
        assertEquals(100, coins.getCoins())
        assertEquals("100", play.text(R.id.coins_button))
        assertTrue(music.isPlaying)

        // Once the video has loaded again, the ad button asks and the watch button shows it.
        Host.idle(play.adTimer.getSecondaryTime() * 1000L)
        val adButton = play.findViewById<View>(R.id.ad_button)
        assertTrue(adButton.isEnabled)
        adButton.performClick()
        shown<VideoAdDialog>(play).tap(R.id.watch_button)
        Host.idle(3_000)
        assertEquals(200, coins.getCoins())
        assertEquals("200", play.text(R.id.coins_button))
        assertTrue(music.isPlaying)
    }

    @Test
    fun job18_chosenTrackLoopsAndStopsWhenTheGameIsLeft() {
        val home = Host.home()
        // Track 3 is saved before the game opens, so startup plays item 2 of the background set.
        SettingsManager(home).bgSound = 3
        val play = Host.game(home)
        assertArrayEquals(GameAssets.getBGSound(2), bgPlayed())
        val music = music()!!
        assertTrue(music.isPlaying)
        assertTrue(music.isLooping)

        // Pausing and stopping the game releases the player: its state is END and the manager
        // holds none.
        Host.controller(play).pause().stop()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).state)
        assertNull(music())
    }

    @Test
    fun trackOffStopsTheMusicAndKeepsItOff() {
        val play = Host.game()
        val music = music()!!
        play.findViewById<View>(R.id.settings_button).performClick()
        shown<SettingsDialog>(play).tap(R.id.music_off)
        assertEquals(0, SettingsManager(play).bgSound)
        // Choosing off stops and releases the player at once.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).state)

        // Left and resumed: nothing plays.
        bgPlayed()
        // A full stop-and-start cycle must not restart the music while bgSound is 0.
        Host.controller(play).pause().stop().start().resume()
        Host.idle(100)
        assertNull(bgPlayed())
        assertNull(music())
    }
}
