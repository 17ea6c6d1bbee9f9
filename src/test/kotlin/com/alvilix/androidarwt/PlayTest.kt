/*
 * Plays words in WordsTrainPlay through Host. start stores coins, level and unlocked levels
 * through the app's managers, opens the game from a home screen and pauses the Choreographer. From
 * then on every wait goes through the local idle, so animations move one frame at a time. Letters
 * are moved with real drags onto wagons. Results are read from the views, the static fields of
 * WordsTrainPlay, the stored coins and the sounds Host recorded, and played returns only the
 * sounds recorded since its last call. tearDown unpauses the Choreographer before destroying the
 * activities.
 */
package com.alvilix.androidarwt

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.alvilix.dialogs.InAppDialog
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.GameAssets
import com.alvilix.utils.LevelManager
import com.alvilix.utils.SettingsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** Playing a word in WordsTrainPlay: spelling, coins, levels, hint, reset, the word's sound and going home. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {
    /**
     * Set only by start, which every test must call before any helper that reads the game.
     */
    private lateinit var play: WordsTrainPlay
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Count of Host.sounds already returned by played; the next call starts from this index.
     */
    private var heard = 0

    @Before fun setUp() = Host.setUp()
    @After fun tearDown() { ShadowChoreographer.setPaused(false); Host.tearDown() }

    /**
     * Stores what the user has (coins, chosen level, levels unlocked with coins), then starts a game from the home screen.
     * Music is off: ShadowMediaPlayer doubles a looping player's events at every loop, so long games would never idle.
     * Once the game is on, animations advance only as the test idles (by default each frame moves the clock on by itself,
     * so a chain of animations ran to its end inside one idle).
     */
    private fun start(coins: Int = 0, level: Int = 1, unlocked: Int = 1, home: WordsTrain = Host.home()): WordsTrainPlay {
        // Written before Host.game builds the game, so the game reads them when it starts.
        // unlocked 2 unlocks level 2 only, and unlocked 3 unlocks both 2 and 3.
        CoinsManager(app).setCoins(coins)
        SettingsManager(app).run { this.level = level; bgSound = 0 }
        LevelManager(app).run { setLevel2(unlocked >= 2); setLevel3(unlocked >= 3) }
        play = Host.game(home)
        // Paused only after the first arrival, which therefore runs at normal speed inside
        // Host.game.
        ShadowChoreographer.setPaused(true)
        // Moves heard past the sounds of the start and arrival, so a test's first played() returns
        // only what the test itself caused.
        played()
        return play
    }

    /** Runs the main looper frame by frame, as a paused Choreographer draws a frame only when the clock passes it. */
    private fun idle(ms: Long) { var left = ms; while (left > 0) { Host.idle(minOf(left, 16)); left -= 16 } }

    private fun <T : View> v(id: Int): T = play.findViewById(id)
    /**
     * The box whose model index is i, the letter that belongs at position i of the word wherever
     * it sits on screen; first throws if there is none.
     */
    private fun letter(i: Int) = play.lettersList.first { (it.tag as LetterModel).index == i }
    private fun word() = String(play.word)
    private fun coins() = CoinsManager(app).getCoins()
    /**
     * A letter's sound is looked up by the letter's position in the ar_abc array; a letter missing
     * from the array gives index -1.
     */
    private fun abc(c: Char) = GameAssets.getABCSound(app.resources.getStringArray(R.array.ar_abc).indexOf(c.toString()))
    /**
     * contentEquals compares the bytes, because == on ByteArray compares identity.
     */
    private fun List<ByteArray>.has(b: ByteArray) = any { it.contentEquals(b) }
    /**
     * Gives -1 when the sound was not heard, which the callers check.
     */
    private fun List<ByteArray>.where(b: ByteArray) = indexOfFirst { it.contentEquals(b) }

    /** Idles ms, then gives the sounds played since the last call, in order. */
    private fun played(ms: Long = 0): List<ByteArray> {
        idle(ms)
        // heard jumps to the full list size, so sounds recorded later are kept for the next call.
        return Host.sounds.drop(heard).also { heard = Host.sounds.size }
    }

    /** Drags a letter onto a wagon with real touch events through the listener the app attached. */
    private fun drop(box: View, wagon: View) {
        // Passes the frame-stepping idle, so the move animation runs under the paused
        // Choreographer; the 1.2 s afterwards lets the drop's animations and sounds settle.
        Host.drop(play, box, wagon, ::idle)
        idle(1200)
    }

    /** Puts letter i on wagon (i + shift) % n: 0 spells the word, 1 a wrong one. */
    private fun spell(shift: Int = 0) {
        // With n = 3 and shift 1, letter 0 goes to wagon 1, letter 1 to wagon 2 and letter 2 to
        // wagon 0, so no letter sits on its own wagon.
        val n = play.word.size
        for (i in 0 until n) drop(letter(i), play.dabbasList[(i + shift) % n])
    }

    /** Spells the word right and waits for the next train. */
    private fun solve() { spell(); idle(14_000) }

    /**
     * The 50 ms idle runs what the click handler posted.
     */
    private fun tap(id: Int) { v<View>(id).performClick(); idle(50) }
    private fun inAppShown() = play.supportFragmentManager.findFragmentByTag(InAppDialog.TAG) is InAppDialog
    private fun levelTitle() = v<Button>(R.id.level_button).text.toString()

    @Test
    fun spellWord() {
        start()
        val views = v<ViewGroup>(R.id.root_container).childCount
        val w = word()
        val image = v<ImageView>(R.id.word_image)
        assertEquals(w, image.contentDescription)
        assertTrue((image.drawable as BitmapDrawable).bitmap.width > 0)
        assertEquals(w.toList().sorted(), play.lettersList.map { it.text[0] }.sorted())

        val first = letter(0)
        drop(first, play.dabbasList[0])
        assertTrue(first.background is ColorDrawable)
        assertEquals(Color.WHITE, first.currentTextColor)
        assertTrue(played().has(abc(w[0])))
        assertEquals(w.substring(0, 1), v<Button>(R.id.cloud).text.toString())

        for (i in 1 until w.length) drop(letter(i), play.dabbasList[i])
        assertEquals(w, v<Button>(R.id.cloud).text.toString())
        val sounds = played(3_000)
        val happy = (0 until 5).map { sounds.where(GameAssets.getHappySound(it)) }.filter { it >= 0 }
        // The word's sound must come before the earliest happy sound. If no happy sound was heard,
        // the range 0 until -1 is empty and the assert fails.
        assertTrue(sounds.where(GameAssets.getObjectSound(WordsTrainPlay.index)) in 0 until (happy.minOrNull() ?: -1))
        // One word at level 1 pays 10 × 1, starting from 0 coins.
        assertEquals(10, coins())
        assertEquals("10", v<Button>(R.id.coins_button).text.toString())
        assertTrue(v<View>(R.id.train_container).translationX > 0)

        idle(10_000)
        assertNotEquals(w, word())
        assertEquals(3, play.dabbasList.size)
        assertEquals(0f, v<View>(R.id.train_container).translationX)
        assertEquals("smoke puffs leave the layout once faded", views, v<ViewGroup>(R.id.root_container).childCount)
    }

    /** A letter the word has twice: taking one copy off its wagon frees that wagon, not the other copy's. */
    @Test
    fun sameLetterTwice() {
        // Reaches the private wordsList by reflection and moves this word to index 1, so solving
        // the first word brings it in next. Its indices 1 and 3 hold the same letter.
        start(level = 3, unlocked = 3)
        @Suppress("UNCHECKED_CAST")
        val words = WordsTrainPlay::class.java.getDeclaredField("wordsList").apply { isAccessible = true }.get(play) as MutableList<String>
        words.remove("بطاطس")
        words.add(1, "بطاطس")
        solve()
        assertEquals("بطاطس", word())

        drop(letter(1), play.dabbasList[1])
        drop(letter(3), play.dabbasList[3])
        val home = letter(3).tag as LetterModel
        // Drags the copy at index 3 back to its initial place, which must free wagon 3 while wagon
        // 1 stays fixed.
        Host.drag(letter(3), home.initX, home.initY, ::idle)
        idle(1200)
        assertTrue((play.dabbasList[1].tag as DabaModel).isFixed)
        assertFalse((play.dabbasList[3].tag as DabaModel).isFixed)

        for (i in listOf(0, 2, 3, 4)) drop(letter(i), play.dabbasList[i])
        assertEquals("بطاطس", v<Button>(R.id.cloud).text.toString())
        idle(14_000)
        // Two words at level 3 pay 10 × 3 each: 0 + 30 + 30 = 60.
        assertEquals(60, coins())
    }

    @Test
    fun levelUp() {
        // Four words solved at level 1 reach MEDIUM, with four-letter words and four wagons; four
        // more reach level 3, with five letters.
        start(unlocked = 3)
        repeat(4) { solve() }
        assertEquals(WordsTrainPlay.MEDIUM, WordsTrainPlay.level)
        assertEquals(play.getString(R.string.level2), levelTitle())
        assertEquals(4, word().length)
        assertEquals(4, play.dabbasList.size)
        repeat(4) { solve() }
        assertEquals(play.getString(R.string.level3), levelTitle())
        assertEquals(5, word().length)
        assertEquals(5, play.lettersList.size)
    }

    /**
     * An unpaid copy that has not unlocked the next level is offered InAppDialog at the level-up and plays level 1 again.
     * Ads may show the dialog on other drops, never on the one that fills the train: it is closed before that drop.
     */
    @Test
    fun lockedLevelAtLevelUp() = levelUpLocked(level = 1, unlocked = 1)

    @Test
    fun lockedLevel3AtLevelUp() = levelUpLocked(level = 2, unlocked = 2)

    private fun levelUpLocked(level: Int, unlocked: Int) {
        // Four words are played at the starting level, but the last letter of the fourth is held
        // back. Any InAppDialog that ads showed before then is dismissed and must be gone, so the
        // dialog seen after the final drop can come only from the level-up. In both cases the game
        // falls back to EASY with three-letter words, and it stays there after one more solve.
        start(level = level, unlocked = unlocked)
        repeat(3) { solve() }
        for (i in 0 until word().length - 1) drop(letter(i), play.dabbasList[i])
        (play.supportFragmentManager.findFragmentByTag(InAppDialog.TAG) as? DialogFragment)?.dismiss()
        idle(100)
        assertFalse(inAppShown())
        drop(letter(word().length - 1), play.dabbasList[word().length - 1])
        idle(14_000)
        assertTrue(inAppShown())
        assertEquals(WordsTrainPlay.EASY, WordsTrainPlay.level)
        assertEquals(play.getString(R.string.level1), levelTitle())
        assertEquals(3, word().length)
        assertEquals(3, play.dabbasList.size)
        solve()
        assertEquals(3, word().length)
    }

    @Test
    fun pickLevel() {
        // Only level 2 is unlocked. Back closes the level menu and the train stays put, item 1
        // starts level 2 after the 8 s train cycle, and item 2 is still locked, so it shows
        // InAppDialog and keeps level 2.
        start(unlocked = 2)
        val menu = play.levelMenu!!
        tap(R.id.level_button)
        assertTrue(menu.isShowing)
        play.onBackPressed()
        assertFalse(menu.isShowing)
        idle(1_000)
        assertEquals(0f, v<View>(R.id.train_container).translationX)

        tap(R.id.level_button)
        menu.menuListView.performItemClick(null, 1, 1)
        assertFalse(menu.isShowing)
        idle(8_000)
        assertEquals(WordsTrainPlay.MEDIUM, WordsTrainPlay.level)
        assertEquals(play.getString(R.string.level2), levelTitle())
        assertEquals(4, word().length)
        assertEquals(4, play.lettersList.size)

        tap(R.id.level_button)
        menu.menuListView.performItemClick(null, 2, 2)
        idle(500)
        assertTrue(inAppShown())
        assertEquals(WordsTrainPlay.MEDIUM, WordsTrainPlay.level)
        assertEquals(play.getString(R.string.level2), levelTitle())
    }

    @Test
    fun hint() {
        // With 100 coins at level 1 the hint costs 5, leaving 95. After 1.9 s every letter i lies
        // within 5 px of wagon i's x in the train's parent's coordinates.
        start(coins = 100)
        val w = word()
        val train = v<View>(R.id.train_container)
        tap(R.id.hint_button)
        idle(1_900)
        for (i in w.indices) assertEquals(train.left + play.dabbasList[i].x, letter(i).x, 5f)
        val sounds = played(5_000)
        val order = w.map { sounds.where(abc(it)) } + sounds.where(GameAssets.getObjectSound(WordsTrainPlay.index))
        // The indices must already be ascending: letter sounds in word order, then the word's own
        // sound, with none of them missing (-1).
        assertEquals(order.sorted(), order)
        assertFalse(-1 in order)
        idle(3_000)
        // 3 s later every letter is back at its initial x.
        for (box in play.lettersList) assertEquals((box.tag as LetterModel).initX, box.x, 1f)
        assertEquals(95, coins())
        assertEquals("95", v<Button>(R.id.coins_button).text.toString())
    }

    /** Coins at level 2: the hint and a wrong train cost 5 x 2 once per word, a right word pays 10 x 2; no hint without coins. */
    @Test
    fun coinRules() {
        // Two hints in one word are charged once: 100 → 90, that is 5 × 2. Two wrong trains, each
        // marked by a sad sound and then a refresh, are also charged once: 90 → 80. Solving pays
        // 20: 80 → 100.
        start(coins = 100, level = 2, unlocked = 2)
        repeat(2) { tap(R.id.hint_button); idle(8_000) }
        assertEquals(90, coins())
        repeat(2) {
            spell(1)
            val sounds = played(1_000)
            assertTrue((0 until 3).any { sounds.has(GameAssets.getSadSound(it)) })
            tap(R.id.refresh_button)
            idle(3_000)
        }
        assertEquals(80, coins())
        solve()
        assertEquals(100, coins())

        // With 1 coin the hint only shows the toast: no letter moves and the coin is kept.
        CoinsManager(app).setCoins(1)
        val x = letter(0).x
        tap(R.id.hint_button)
        assertEquals(play.getString(R.string.no_coin_for_hint), ShadowToast.getTextOfLatestToast())
        idle(2_000)
        assertEquals(x, letter(0).x)
        assertEquals(1, coins())
    }

    @Test
    fun resetLetters() {
        start()
        // Colours are taken before any drop, so the end check proves that the reset undid the
        // colour change made by the drops.
        val colours = play.lettersList.map { it.currentTextColor }
        spell(1)
        // The cloud, matchedBoxes and the wagons' fixed flags clear at once; the letters take 3 s
        // to slide back, after which each is at its initial x and y, no longer adjusted, and
        // without the ColorDrawable.
        tap(R.id.refresh_button)
        assertEquals("", v<Button>(R.id.cloud).text.toString())
        assertEquals(0, WordsTrainPlay.matchedBoxes)
        assertTrue(play.dabbasList.none { (it.tag as DabaModel).isFixed })
        idle(3_000)
        for (box in play.lettersList) {
            val model = box.tag as LetterModel
            assertFalse(model.isAdjust)
            assertEquals(model.initX, box.x, 1f)
            assertEquals(model.initY, box.y, 1f)
            assertFalse(box.background is ColorDrawable)
        }
        assertEquals(colours, play.lettersList.map { it.currentTextColor })
    }

    @Test
    fun hearWord() {
        // Tapping the image enlarges the card above 1.05 at 300 ms and brings it back to 1 by 1.3
        // s. With soundHint off the card still pulses, but the word's sound is not played.
        start()
        val card = v<View>(R.id.word_card)
        tap(R.id.word_image)
        idle(300)
        assertTrue(card.scaleX > 1.05f)
        assertTrue(played(1_000).has(GameAssets.getObjectSound(WordsTrainPlay.index)))
        assertEquals(1f, card.scaleX)

        SettingsManager(app).soundHint = false
        tap(R.id.word_image)
        idle(300)
        assertTrue(card.scaleX > 1.05f)
        assertFalse(played(1_000).has(GameAssets.getObjectSound(WordsTrainPlay.index)))
    }

    @Test
    fun goHome() {
        // The game is opened from this same home screen so that its engine can be checked, and the
        // engine is away from its rest place while the game runs. The home button first sends the
        // game's train out, at 2 s. The game finishes with RESULT_OK only after 6 s in all. That
        // result is then passed back to home by hand, and it must return the engine to
        // translationX 0 within 6 s.
        val home = Host.home()
        start(home = home)
        val engine = home.findViewById<View>(R.id.train_engine)
        assertNotEquals(0f, engine.translationX)
        tap(R.id.home_button)
        idle(2_000)
        assertTrue(v<View>(R.id.train_container).translationX > 0)
        assertFalse(play.isFinishing)
        idle(4_000)
        assertTrue(play.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(play).resultCode)

        shadowOf(home).receiveResult(play.intent, shadowOf(play).resultCode, shadowOf(play).resultIntent)
        idle(6_000)
        assertEquals(0f, engine.translationX)
    }
}
