/*
 * Test support shared by the test classes. setUp installs Robolectric hooks that record the bytes
 * of every sound handed to a media player and give each player a duration, then starts the stub
 * server. track records every activity controller, so tearDown can destroy them newest first. The
 * other helpers build the home screen once its assets are loaded, follow its start intent into the
 * game, run the main looper for a span of time, and send real touch sequences for drags.
 */
package com.alvilix.androidarwt

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.alvilix.stubserver.StubServer
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.GameAssets
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.FileInputStream
import java.time.Duration

/** The host's part for the tests (media data sources, the stub server, the main looper) and the user's way into the game. */
object Host {
    /**
     * Controllers in the order the tests opened them; tearDown walks them in reverse, and
     * controller() searches them by activity identity.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** The bytes of each sound the train and letter players were handed, in the order they were set. */
    val sounds = mutableListOf<ByteArray>()

    /** The same for the background player. */
    val tracks = mutableListOf<ByteArray>()

    /**
     * Tells the background player apart by finding BGMediaPlayerManager anywhere on the current
     * call stack. This works only while the hook runs synchronously inside that manager's call.
     */
    private fun background() = Throwable().stackTrace.any { it.className == BGMediaPlayerManager::class.java.name }

    /**
     * The key the transform returns counts both lists after the append, so every descriptor gets a
     * distinct data source, even when the same sound is played twice.
     */
    fun setUp() {
        sounds.clear()
        tracks.clear()
        // The managers delete their cache file once the player has the descriptor, so the bytes are read from it here;
        // the stream is left open, as closing it would close the app's descriptor.
        DataSource.setFileDescriptorTransform { fd, _ ->
            val bytes = FileInputStream(fd).readBytes()
            (if (background()) tracks else sounds) += bytes
            "fd:${sounds.size}:${tracks.size}"
        }
        // ShadowMediaPlayer posts two events per loop of a looping player, so their number doubles each loop: the
        // looping background track is an hour long, so long waits stay cheap. Other sounds last 1 s.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            if (!background()) ShadowMediaPlayer.MediaInfo()
            else ShadowMediaPlayer.MediaInfo(3_600_000, 0).also { ShadowMediaPlayer.addMediaInfo(source, it) }
        }
        StubServer.start()
    }

    /** Destroys what the test opened, so the activities' shared flags and event subscriptions are reset. */
    fun tearDown() {
        // Each controller is paused, stopped and destroyed, newest first. runCatching carries on
        // past a controller whose activity is already finished or throws, so every activity gets
        // its turn.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        // Runs what the destroys posted before the next test begins.
        idle(100)
    }

    /**
     * Moves the main looper's clock on by millis and runs every message due by then.
     */
    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The controller of an activity the test opened, to move it through its lifecycle (e.g. leave it with pause/stop). */
    @Suppress("UNCHECKED_CAST")
    fun <T : android.app.Activity> controller(activity: T): ActivityController<T> = opened.first { it.get() === activity } as ActivityController<T>

    /**
     * Returns the same controller so the build chain continues; only tracked controllers are found
     * by controller() and destroyed at tearDown.
     */
    fun <T : android.app.Activity> track(controller: ActivityController<T>): ActivityController<T> = controller.also { opened += it }

    /** Drags a letter onto a wagon through the listener the app attached (see drag). */
    fun drop(play: WordsTrainPlay, letter: View, wagon: View, idle: (Long) -> Unit = ::idle) {
        // The wagon's x and y are relative to the train container, so the container's left and top
        // are added to get the spot in the coordinates the letter's own x and y use.
        val train = play.findViewById<View>(R.id.train_container)
        drag(letter, train.left + wagon.x, train.top + wagon.y, idle)
    }

    /** Drags a view to (x, y) with real touch events; idle runs the looper between the move (a 0-ms animation) and the drop. */
    fun drag(view: View, x: Float, y: Float, idle: (Long) -> Unit = ::idle) {
        // All three events share the down time t and are stamped at t, t + 10 ms and t + 60 ms.
        // The down lands on the view's current x and y, while the move and the up land on the
        // target.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.x, view.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0))
        idle(50)
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The launcher activity, once its assets are loaded by its background task. */
    fun home(): WordsTrain {
        // Assets load on a background task, and GameAssets.getObjectImage(0) throws until they are
        // ready. It is retried every 10 ms for up to 10 s of real time, then 100 ms of looper time
        // runs what the task posted back.
        val home = track(Robolectric.buildActivity(WordsTrain::class.java)).setup().get()
        val until = System.currentTimeMillis() + 10_000
        while (runCatching { GameAssets.getObjectImage(0) }.isFailure && System.currentTimeMillis() < until) Thread.sleep(10)
        idle(100)
        return home
    }

    /** Taps start on the home screen, follows the intent it starts and waits until the train has brought the letters. */
    fun game(home: WordsTrain = home()): WordsTrainPlay {
        // 5 s of looper time lets the train leave, so that the game has been started for a result.
        // After the game is built, 7 s more lets its train arrive; tests that wait on these spans
        // depend on the animation lengths.
        home.findViewById<View>(R.id.start_button).performClick()
        idle(5_000)
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        val play = track(Robolectric.buildActivity(WordsTrainPlay::class.java, intent)).setup().get()
        idle(7_000)
        return play
    }
}
