/*
 * Drives the launcher activity WordsTrain under Robolectric through Host, which must be set up
 * before each test and torn down after it, so the stub server, the media hooks and the opened
 * activities start fresh every time. Each test builds the home screen with Host.home and acts on
 * it with clicks or back key events. It advances the main looper with Host.idle and then checks
 * views, stored ad timings, toasts, dialogs and the intents the activity started. Work that runs
 * off the main thread, such as the server request, is awaited by polling a condition against real
 * time while the looper is idled.
 */
package com.alvilix.androidarwt

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvilix.models.AdsTimeModel
import com.alvilix.moreapps.MoreApps
import com.alvilix.moreapps.SnapAdapter
import com.alvilix.utils.AdTimer
import com.alvilix.utils.GameAssets
import com.khalid.captchadialog.CaptchaDialog
import com.vorlonsoft.android.rate.AppRate
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home screen's jobs (1-5, 19 of ../shared/JOBS.md) and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @Before fun setUp() = Host.setUp()
    @After fun tearDown() = Host.tearDown()

    /**
     * Polls cond for up to ten seconds of real time (10_000_000_000 ns), idling the looper 100 ms
     * and sleeping 20 ms each round so that both posted callbacks and background threads can
     * progress. The final assert checks cond once more, so a condition that turns true on the last
     * round still passes, and a timeout fails with the message what.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val until = System.nanoTime() + 10_000_000_000
        while (!cond() && System.nanoTime() < until) { Host.idle(100); Thread.sleep(20) }
        assertTrue(what, cond())
    }

    /**
     * Sends a full back press, key down then key up, through the activity's dispatch path, so the
     * activity handles it as it would a real key.
     */
    private fun back(a: Activity) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /**
     * Reads the three stored ad delays in a fixed order (fail, initial, secondary), so each test
     * can compare them with one list.
     */
    private fun timings(c: Context) = AdTimer(c).run { listOf(getFailTime(), getInitialTime(), getSecondaryTime()) }

    /** The intents the activity started, oldest first (Robolectric hands out the newest first). */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.toList().reversed()

    /**
     * Each listed view must be shown and also laid out with a nonzero width. assertSame compares
     * identity, so the title passes only if TypefaceUtils.load hands back the very instance the
     * title was given for that font path.
     */
    @Test
    fun startShowsHomeScreenInArabicWithAppFont() {
        val home = Host.home()
        for (id in listOf(R.id.title_text, R.id.cloud, R.id.cloud2, R.id.train_engine, R.id.start_button, R.id.more_apps)) {
            val v = home.findViewById<View>(id)
            assertTrue(v.isShown && v.width > 0)
        }
        val title = home.findViewById<TextView>(R.id.title_text)
        assertEquals(home.getString(R.string.app_name), title.text.toString())
        assertSame(TypefaceUtils.load(home.assets, "fonts/adobearabic_regular.otf"), title.typeface)
        assertEquals("ar", home.resources.configuration.locales[0].language)
    }

    /**
     * Offline first: with the active network set to null, the looper runs for about 2 s of idling
     * plus 1 s of sleeps, and the stored timings must still be the defaults 15, 30, 45. The saved
     * network info is then restored, and a second home screen must store 20, 40, 60 from the stub
     * server.
     */
    @Test
    fun adTimingsComeFromTheServerAndAreSkippedWithoutANetwork() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = Host.home()
        repeat(20) { Host.idle(100); Thread.sleep(50) }
        assertEquals(listOf(15, 30, 45), timings(offline))

        shadowOf(cm).setActiveNetworkInfo(info)
        val home = Host.home()
        waitFor("timings stored") { timings(home) == listOf(20, 40, 60) }
    }

    /**
     * waitFor first makes sure the server values 20, 40, 60 are in place, so the values that
     * survive the throw can be told apart from the defaults. The body holds two of the fields.
     * Only the fail delay, 5, is stored before doAction throws, and the other two keep 40 and 60.
     */
    @Test
    fun timingsBodyWithMissingFieldStoresFieldsUpToTheFirstNull() {
        val home = Host.home()
        waitFor("timings stored") { timings(home) == listOf(20, 40, 60) }
        val model = AdsTimeModel.parseJson("""[{"interstitialFailedDelay": 5, "interstitialAdDelay": 7}]""")[0]
        assertThrows(NullPointerException::class.java) { home.doAction(model) }
        assertEquals(listOf(5, 40, 60), timings(home))
    }

    /**
     * Right after the click, the button is disabled, train sound 1 was the last sound handed to a
     * player, and no game has been started yet. Only after 5 s of looper time has the engine
     * passed its parent's right edge (x >= parent width), the title container faded to alpha 0,
     * and the game been started for a result with language code ar.
     */
    @Test
    fun startButtonSendsTheTrainOffAndOpensTheGame() {
        val home = Host.home()
        val start = home.findViewById<View>(R.id.start_button)
        start.performClick()
        assertFalse(start.isEnabled)
        assertTrue(Host.sounds.last().contentEquals(GameAssets.getTrainSound(1)))
        assertNull(shadowOf(home).nextStartedActivityForResult)

        Host.idle(5_000)
        val engine = home.findViewById<View>(R.id.train_engine)
        assertTrue(engine.x >= (engine.parent as View).width)
        assertEquals(0f, home.findViewById<View>(R.id.title_container).alpha)
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(WordsTrainPlay::class.java.name, started.intent.component!!.className)
        assertEquals("ar", started.intent.getStringExtra("langCode"))
    }

    @Test
    fun moreAppsAsksACaptchaThenListsTheCatalogue() {
        val home = Host.home()
        home.findViewById<View>(R.id.more_apps).performClick()
        val captcha = ShadowDialog.getLatestDialog() as CaptchaDialog
        // The question is split on spaces and only the first and third tokens are added, so a
        // question such as "3 + 4" is answered with 7.
        val (a, _, b) = captcha.questionView.text.split(" ")
        captcha.inputView.setText("${a.toInt() + b.toInt()}")
        captcha.okButton.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MoreApps::class.java.name, intent.component!!.className)

        // Tracking the controller lets Host.tearDown destroy MoreApps along with the home screen.
        val more = Host.track(Robolectric.buildActivity(MoreApps::class.java, intent)).setup().get()
        val list = more.findViewById<RecyclerView>(R.id.more_apps_list)
        // The catalogue comes from the stub server, so the adapter is polled. Its 2 items are the
        // row of apps and the footer, matching the view-holder types cast below.
        waitFor("catalogue shown") { list.adapter!!.itemCount == 2 }
        // One more idle lets the nested row lay out its children before they are read.
        Host.idle(100)
        val row = list.findViewHolderForAdapterPosition(0) as SnapAdapter.ViewHolder
        assertEquals(4, row.recyclerView.adapter!!.itemCount)
        // Only laid-out children are read (childCount), which need not cover all 4 items of the
        // row's adapter.
        val names = (0 until row.recyclerView.childCount).map {
            row.recyclerView.getChildAt(it).findViewById<TextView>(R.id.app_nameTextView).text.toString()
        }
        assertEquals("Kids Colors", names[0])
        // The current app is left out of the rows; it appears in the footer instead.
        assertFalse("This app" in names)
        waitFor("row icons loaded from the stub server") {
            (0 until row.recyclerView.childCount).all { row.recyclerView.getChildAt(it).findViewById<ImageView>(R.id.app_imageView).drawable != null }
        }

        // The footer at position 1 has no view holder until it is scrolled into view and laid out.
        list.scrollToPosition(1)
        Host.idle(100)
        val footer = list.findViewHolderForAdapterPosition(1) as SnapAdapter.FooterVH
        assertEquals("This app", footer.thisNameTextView.text.toString())
        waitFor("footer icon loaded from the stub server") { footer.thisAppIcon.drawable != null }
        footer.shareButton.performClick()
        footer.supportButton.performClick()
        footer.thisAppCard.performClick()
        // started lists the intents oldest first, so the three clicks map in order to share,
        // support and store. The destructuring throws if fewer than three intents were started.
        val (share, support, store) = started(more)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(more.packageName))
        assertEquals("mailto", support.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.scheme)
        // The trailing & makes the package a whole id value rather than a prefix of a longer one.
        assertTrue(store.data.toString().contains("id=${more.packageName}&"))
    }

    @Test
    fun backTwiceWithinASecondLeaves() {
        val home = Host.home()
        back(home)
        assertEquals(home.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        back(home)
        assertTrue(home.isFinishing)
    }

    @Test
    fun backIsIgnoredWhileTheTrainMovesAndAsksAgainAfterASecond() {
        val home = Host.home()
        home.findViewById<View>(R.id.start_button).performClick()
        back(home)
        Host.idle(5_000)
        // the game comes back with RESULT_OK: the train arrives again
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        back(home)
        assertEquals(0, ShadowToast.shownToastCount())
        assertFalse(home.isFinishing)

        Host.idle(5_100)
        back(home)
        Thread.sleep(1_100) // the rule reads the wall clock
        back(home)
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(home.isFinishing)
    }

    @Test
    fun rateDialogShowsAfterTenLaunchesAndRateNowOpensTheStore() {
        // AppRate keeps one instance bound to the first test's application; a fresh one counts this test's launches
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Tracked so that tearDown destroys all ten launches.
        fun launch() = Host.track(Robolectric.buildActivity(WordsTrain::class.java)).setup().get()
        val first = launch()
        // the app also asks for 3 days since the install: the install is dated 4 days back
        first.getSharedPreferences("androidrate_pref_file", 0).edit()
            .putLong("androidrate_install_date", java.util.Date().time - 4 * 86_400_000L).commit()
        repeat(8) { launch() }
        assertNull(ShadowDialog.getLatestDialog())
        val home = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the positive button's click posted before the started intents are read.
        Host.idle(100)
        // the library opens its own web page; the app's listener opens the store app
        assertTrue(started(home).any { it.action == Intent.ACTION_VIEW && it.data.toString() == "market://details?id=${home.packageName}" })
    }
}
