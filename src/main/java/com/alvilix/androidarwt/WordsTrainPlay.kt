/*
 * Runs a spelling round: a picture of an object is shown, its letters appear as shuffled draggable
 * boxes, and the player drops each box onto a train of wagons, one wagon per letter, until the
 * wagons spell the word. Control cycles createScenario → initializeLettersPanel and setupTrain →
 * arrival animation, after which touch is enabled → drags handled by checkMatchDaba →
 * checkWordIsCompleted → departure animation, whose end starts the next createScenario. Round
 * state such as level, totalBoxes, the word cursor and the moving and hint flags lives in the
 * companion object. That state is shared with other classes and outlives one instance until
 * onDestroy resets it. Coins, hints, the level menu, RxBus settings events, billing and ads are
 * wired around this loop; ads load only after billing reports no matching purchase.
 */
package com.alvilix.androidarwt

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.ilmasoft.aspectratioimageview.AspectRatioImageView
import com.alvilix.billing.BillingManager
import com.alvilix.dialogs.InAppDialog
import com.alvilix.dialogs.SettingsDialog
import com.alvilix.dialogs.VideoAdDialog
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.AdMobHelper
import com.alvilix.utils.AdTimer
import com.alvilix.utils.AssetDecoder
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.GameAssets
import com.alvilix.utils.LevelManager
import com.alvilix.utils.MediaPlayerManager
import com.alvilix.utils.MyUtils
import com.alvilix.utils.PowerMenuUtils
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.TrainMediaPlayerManager
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

import io.github.inflationx.calligraphy3.CalligraphyUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Collections

import kotlinx.android.synthetic.main.activity_words_train_play.*

import org.apache.commons.lang3.StringUtils

/**
 * Handles the toolbar buttons through onClick and receives the billing callbacks. The level field
 * and the lateinit lists below must be set up by onCreate before any click, touch or animation
 * callback runs.
 */
class WordsTrainPlay : BaseActivity(), View.OnClickListener, BillingManager.BillingUpdatesListener  {

    /**
     * Limits the companion's level to EASY, MEDIUM or HARD for lint checks only; with source
     * retention nothing of it exists at run time.
     */
    @IntDef(EASY, MEDIUM, HARD)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Levels

    /**
     * Palette read from R.array.hebrightcolors and shuffled once per activity. A letter's colour
     * is the entry at the first index of that letter in the current word, so repeated letters
     * share a colour. The array needs at least as many entries as the longest word, which is five
     * on HARD.
     */
    internal lateinit var colorsList: MutableList<Int>

    /**
     * Letter box width in pixels, set to a tenth of the screen width by setLetterBoxHW. Letter
     * height, wagon width, font size, padding and drop tolerance are all derived from it.
     */
    var bWidth = 0

    /**
     * Offset between the dragged view's position and the finger's raw screen coordinate. It is
     * captured on ACTION_DOWN so the box keeps the same grab point while it moves.
     */
    var dX = 0f
    var dY = 0f

    /**
     * Letter boxes in on-screen order from left to right. The box at position j carries
     * word[wordIndexList[j] - 1], so this order is shuffled relative to the word.
     */
    internal lateinit var lettersList: MutableList<AppCompatButton>
    /**
     * Wagons in word order: the wagon at position i expects word[i] and sits i places to the left
     * of the engine.
     */
    internal lateinit var dabbasList: MutableList<AspectRatioImageView>
    /**
     * Every word from R.array.objects_list. A word's position in this list is the index GameAssets
     * uses for its image and sound.
     */
    private lateinit var allWordsList: MutableList<String>
    /**
     * Words of exactly totalBoxes characters, shuffled; correctAnsCount is the cursor into this
     * list.
     */
    private lateinit var wordsList: MutableList<String>
    /**
     * Alphabet used by playLetterSound to map a letter to its sound index.
     */
    private lateinit var abcList: MutableList<String>
    private lateinit var wordsModelList: MutableList<LetterModel>
    /**
     * Random arrangement of 1..totalBoxes built by createUniqueIndexArray; entry j is the 1-based
     * word position shown in box j.
     */
    private lateinit var wordIndexList: MutableList<Int>
    private lateinit var mSettingsManager: SettingsManager
    private lateinit var coinManager: CoinsManager
    private lateinit var levelManager: LevelManager
    /**
     * Screen size is read once in onCreate, before setEnvironment needs the width for bWidth.
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    internal lateinit var mRewardedVideoAd: RewardedVideoAd

    /**
     * Carries only the delayed runHint callback, so clearing it cancels a hint that has not
     * started yet.
     */
    private val mHandler: Handler = Handler()

    /**
     * Characters of the current word, rebuilt by initializeLettersPanel for each round.
     */
    internal lateinit var word: CharArray
    /**
     * Created by initializeLevelsMenu and null until then, which is why initializeLevel reaches it
     * through a safe call.
     */
    var levelMenu: PowerMenu? = null
    /**
     * Last random number drawn by numberPresentInArray.
     */
    var mNumber: Int = 0
    /**
     * Shared by both smoke loops; clearing it is the only thing that stops them.
     */
    private var smokeHandler: Handler = Handler()

    private lateinit var billingManager: BillingManager
    internal lateinit var adTimer: AdTimer
    /**
     * Holds every RxBus subscription so onDestroy can dispose of them together.
     */
    private lateinit var disposables: CompositeDisposable

    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Tolerance in pixels around a wagon within which a dropped box still counts as on it. It is a
     * third of bWidth, e.g. 36 when bWidth is 108.
     */
    var dragdistance: Int = 0

    /**
     * Converts seconds to milliseconds, e.g. 30 becomes 30000. It posts on adHandler so that
     * onDestroy can cancel the post.
     */
    fun scheduleAdTimer(time: Int, runnable: Runnable) {
        adHandler.postDelayed(runnable, time * 1000L)
    }

    /**
     * Wraps the base context with ViewPump so Calligraphy fonts are applied during inflation; a
     * null context throws because of the non-null assertion.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    /**
     * Marks the game as bought when any purchase carries the product SKU below, and hides the ad
     * button. A null list throws. Banner, interstitial and rewarded video load, and the ad timer
     * starts, only when no such purchase has been seen. Each call without a match therefore loads
     * again and schedules another timer.
     */
    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        for (purchase in purchases!!) {
            Log.e("Tiitle", "SKU: " + purchase.sku)
            if (purchase.sku == "com.alvilix.androidarwt.producta") {

                val adButton = findViewById<AppCompatImageButton>(R.id.ad_button)
                adButton.visibility = View.GONE

                isPurchased = true
            }
        }

        if (!isPurchased) {
            val adView = findViewById<AdView>(R.id.adView)
            AdMobHelper.loadBanner(adView, BannerAdListener(this))
            loadInterstitialAd()
            loadVideoAd()
            // Starts the first ad timer with the delay reported by AdTimer. adTimer must already
            // exist, which onCreate ensures by building it before BillingManager.
            scheduleAdTimer(adTimer.getInitialTime(), ShowAdsEnabler)
        }
    }

    /**
     * Shows the rewarded video only when it has loaded, pausing background music first so it does
     * not play over the ad. Afterwards the next initializeAdsTask tries the interstitial first
     * again.
     */
    fun initializeVideoAdsTask() {

        if (this::mRewardedVideoAd.isInitialized && mRewardedVideoAd.isLoaded) {
            // Audio Pause
            BGMediaPlayerManager.getInstance().pause()
            mRewardedVideoAd.show()
            shouldShowVideo = false
        }
    }

    /**
     * Alternates ad types. When the interstitial is loaded and it is not the video's turn, the
     * interstitial is shown and the turn passes to the video; in every other case the rewarded
     * video is tried instead.
     */
    fun initializeAdsTask() {
        // Consider Rewarded Video Ad
        if (mInterstitialAd.isLoaded && !shouldShowVideo) {
            // Audio Pause
            BGMediaPlayerManager.getInstance().pause()
            mInterstitialAd.show()
            shouldShowVideo = true
        } else{
            initializeVideoAdsTask()

        }
    }

    /**
     * Replaces the interstitial reference with a fresh instance whose events go to
     * InterstitialAdListener.
     */
    fun loadInterstitialAd(){
        mInterstitialAd = AdMobHelper.loadInterstitial(this, InterstitialAdListener(this))
    }

    fun retryBannerAdLoad() {
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Requests a new rewarded video on the existing instance, so loadVideoAd must have run first.
     */
    internal fun reloadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit), AdRequest.Builder().build())
    }

    private fun loadVideoAd(){
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = AdMobHelper.loadVideo(this, RewardedVideoLoadListener(this))
    }

    fun retryAdLoad() {
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    private val adHandler = Handler()

    /**
     * Reports RESULT_OK to the caller and fades out. The transition is set after super.finish so
     * that it applies to this exit.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Applies the background sound settings each time the screen returns to the foreground; onStop
     * stops the music again.
     */
    override fun onResume() {
        MyUtils.setBackgroundSound(this, mSettingsManager)
        super.onResume()
    }

    override fun onStop() {
        BGMediaPlayerManager.getInstance().stop()
        super.onStop()
    }

    /**
     * Home, refresh and hint are ignored while the train is moving, and refresh and hint are also
     * ignored while a hint plays. This keeps all three from rebuilding the board in the middle of
     * an animation.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.settings_button -> {
                SettingsDialog.show(this)
            }
            R.id.home_button -> {
                if (!trainArriving && !trainDeparting) finishPlay()
            }
            R.id.word_image -> {
                imageClicked()
            }
            R.id.refresh_button -> {
                if (!trainDeparting && !trainArriving && !hintEnabled) {
                    refreshLetters()
                    val cloud = findViewById<AppCompatButton>(R.id.cloud)
                    cloud.text = ""
                }
            }
            R.id.level_button -> {

                // Toggles the level drop-down anchored under the level button; levelMenu is
                // assigned during onCreate.
                if (this.levelMenu!!.isShowing) {
                    this.levelMenu?.dismiss()
                } else {
                    this.levelMenu?.showAsDropDown(v!!)
                }
            }
            R.id.hint_button -> {
                if (!hintEnabled && !trainDeparting && !trainArriving){
                    hintStep1()
                }
            }
            R.id.ad_button -> {
                VideoAdDialog.show(this)
            }
        }
    }

    /**
     * Sends every box that sits on a wagon back to its start position with its original colour and
     * background, then empties all wagons. matchedBoxes is zeroed because afterwards no wagon
     * holds a letter.
     */
    private fun refreshLetters(){
        val iterator = lettersList.iterator()
        matchedBoxes = 0
        while (iterator.hasNext()) {
            val box = iterator.next()
            val model = box.tag as LetterModel
            // Reset only Adjusted letter boxes
            if (model.isAdjust) {
                model.isAdjust = false
                letterPositionAnim(box, model.initX, model.initY)
                box.setTextColor(colorsList[word.indexOf(model.letter!!)])
                box.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
            }
        }
        resetTrainDabba()
    }

    /**
     * Clears every wagon's occupancy, including its letter box reference; the counter only feeds
     * the log.
     */
    private fun resetTrainDabba() {
        var i = 0
        val iterator = dabbasList.iterator()
        while (iterator.hasNext()) {
            val dabba = iterator.next()
            val model = dabba.tag as DabaModel
            if (model.isFixed) {
                model.isFixed = false
                model.letterBox = null
                model.letterDropped = null
                Log.d("Boggy Index: ", i.toString())
            }
            i++
        }
    }

    /**
     * Entry point for each round. It is called after the first layout, after a level-change fade
     * ends and at the end of each departure.
     */
    fun startWordPlay(){
        createScenario()
    }

    /**
     * Builds the level drop-down. Choosing EASY, or any level after purchase, switches the level
     * and saves it. Without a purchase, MEDIUM and HARD are allowed only as LevelManager unlocks
     * them: with both unlocked either may be chosen, and with only level 2 unlocked just MEDIUM.
     * Otherwise the highlight returns to the current level and the purchase dialog opens.
     */
    fun initializeLevelsMenu() {

        levelMenu= PowerMenuUtils.getLevelMenu(this, this, object : OnMenuItemClickListener<PowerMenuItem> {
            override fun onItemClick(position: Int, item: PowerMenuItem) {
                levelMenu?.selectedPosition = position
                levelMenu?.dismiss()

                if (!isPurchased && position > 0) {

                    //Check Level Manager
                    if (levelManager.getLevel2() && levelManager.getLevel3()) {
                        // Cancels the delayed runHint so it does not run against the board being
                        // replaced.
                        if (hintEnabled)
                            mHandler.removeCallbacksAndMessages(null)

                        setSelectedLevel(position + 1)
                        val btnLevel = findViewById<AppCompatButton>(R.id.level_button)
                        btnLevel.text = item.title
                    } else if (levelManager.getLevel2() && position == 1) {
                        if (hintEnabled)
                            mHandler.removeCallbacksAndMessages(null)

                        setSelectedLevel(position + 1)
                        val btnLevel = findViewById<AppCompatButton>(R.id.level_button)
                        btnLevel.text = item.title
                    } else {
                        // Menu positions are zero-based while level is one-based, so level - 1
                        // puts the highlight back on the level still in play.
                        levelMenu?.selectedPosition = level - 1
                        InAppDialog.show(this@WordsTrainPlay)
                    }
                } else {
                    if (hintEnabled)
                        mHandler.removeCallbacksAndMessages(null)

                    val cloud = findViewById<AppCompatButton>(R.id.cloud)
                    cloud.text = ""
                    setSelectedLevel(position + 1)
                    // Only this branch persists the choice, so the next launch starts on it.
                    mSettingsManager.level = position + 1
                    val btnLevel = findViewById<AppCompatButton>(R.id.level_button)
                    btnLevel.text = item.title
                }
            }
        })
    }

    /**
     * Shuffled once per activity, so letter colours differ between sessions but stay fixed within
     * one.
     */
    fun initializeColors(){
        colorsList = resources.getIntArray(R.array.hebrightcolors).toMutableList()
        Collections.shuffle(colorsList)
    }

    fun initializeWordsList() {
        allWordsList = resources.getStringArray(R.array.objects_list).toMutableList()
    }

    /**
     * Keeps the words whose length equals totalBoxes and shuffles them, so initializeLevel must
     * have set totalBoxes first. nextWord reads the entry at correctAnsCount, so the array needs
     * at least one word of each level's length.
     */
    fun filterWordsList() {
        wordsList = ArrayList()
        var word: String
        for (i in 0 until allWordsList.size) {
            word = allWordsList[i]
            if (StringUtils.length(word) == totalBoxes)
                wordsList.add(word)
        }

        Collections.shuffle(wordsList)
    }

    /**
     * Does nothing when the level is unchanged. Otherwise it resets the word cursor and counters,
     * stops the game sound player and recomputes totalBoxes and the word list. It then fades the
     * board out, and the new round starts only when that fade ends.
     */
    fun setSelectedLevel(selectedLevel: Int) {
        if (selectedLevel != level) {
            level = selectedLevel
            index = 0
            matchedBoxes = 0
            correctAnsCount = 0
            MediaPlayerManager.getInstance().stop()
            initializeLevel()
            filterWordsList()
            changeLevelScene()


        }
    }

    /**
     * Fades the letters, picture card and train to transparent over one second. Its end listener
     * calls startWordPlay, which rebuilds the board for the new level.
     */
    private fun changeLevelScene() {
        val animList = ArrayList<Animator>()
        var objectAnimator: ObjectAnimator

        var i = 0
        while (i < lettersList.size) {
            objectAnimator = ObjectAnimator.ofFloat(lettersList[i], "alpha",  0f)
            animList.add(objectAnimator)
            i++
        }

        // Animate Images
        objectAnimator = ObjectAnimator.ofFloat(word_card, "alpha",  0f)
        animList.add(objectAnimator)

        objectAnimator = ObjectAnimator.ofFloat(train_container, "alpha",  0f)
        animList.add(objectAnimator)

        val set1 = AnimatorSet()
        set1.playTogether(animList)
        set1.interpolator = AccelerateInterpolator()
        set1.duration = 1000
        set1.start()

        set1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                startWordPlay()
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })


    }

    /**
     * Brings the picture card to the front and pulses it to 110% and back. When the sound hint
     * setting is on, it also plays the sound for index, the current word.
     */
    fun imageClicked() {
        word_card.bringToFront()
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
            word_card,
            scaleX, scaleY
        )
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator.duration = 600
        objectAnimator.start()

        if (mSettingsManager.soundHint)
            MediaPlayerManager.getInstance()
                .play(this, GameAssets.getObjectSound(index))
    }

    /**
     * Uses a local Handler, so onDestroy's cleanup of the handler fields does not cancel this
     * post.
     */
    fun showTopBar() {
        val handlerObject = Handler()
        handlerObject.postDelayed(TopBarAnimRunnable(this), 100)
    }

    fun hideTopBarAndWord() {
        disappearWordAnim()
        hideTopBarAnim()

    }

    /**
     * Slides the top bar up by its own height, fully out of view, after a one-second delay and
     * over 1.5 s.
     */
    private fun hideTopBarAnim() {
        val translateY = PropertyValuesHolder.ofFloat("translationY", (-top_action_bar.height).toFloat())
        val objAnimator1 = ObjectAnimator.ofPropertyValuesHolder(top_action_bar, translateY)
        objAnimator1.startDelay = 1000
        objAnimator1.interpolator = FastOutSlowInInterpolator()
        objAnimator1.duration = 1500
        objAnimator1.start()
    }

     /**
      * Fades the letters and picture card out over one second. Unlike changeLevelScene it leaves
      * the train visible, because the final departure animates the train away.
      */
     fun disappearWordAnim() {
        val animList = ArrayList<Animator>()
        var objectAnimator: ObjectAnimator

        var i = 0
        while (i < lettersList.size) {
            objectAnimator = ObjectAnimator.ofFloat(lettersList[i], "alpha",  0f)
            animList.add(objectAnimator)
            i++
        }

        // Animate Images
        objectAnimator = ObjectAnimator.ofFloat(word_card, "alpha",  0f)
        animList.add(objectAnimator)

        val set1 = AnimatorSet()
        set1.playTogether(animList)
        set1.interpolator = AccelerateInterpolator()
        set1.duration = 1000
        set1.start()


    }

    /**
     * A back press first closes an open level menu; otherwise it ends play unless the train is
     * moving.
     */
    override fun onBackPressed() {
        if (this.levelMenu!!.isShowing) {
            this.levelMenu?.dismiss()
        } else if (!trainArriving && !trainDeparting) finishPlay()
    }

    /**
     * Marks play as ended before the exit animation, so a second home or back press cannot start
     * it again; the train's departure finishes the activity.
     */
    fun disappearScene() {
        isPlayEnded = true
        hideTopBarAndWord()
        trainFinalDepartureAnim()
    }


    /**
     * The order of setup matters. Screen size is read before setEnvironment computes bWidth. The
     * managers and CompositeDisposable exist before setEnvironment and registerSettingEvents use
     * them, and adTimer exists before billing can report purchases. The first round waits for a
     * global layout so that root_container has a real width for centring the letters.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        screenHeight = ScreenUtils.getScreenHeight()
        screenWidth = ScreenUtils.getScreenWidth()

        // Set Layout
        setContentView(R.layout.activity_words_train_play)

        mSettingsManager = SettingsManager(this)
        coinManager = CoinsManager(this)
        levelManager = LevelManager(this)
        disposables = CompositeDisposable()
        adTimer = AdTimer(this)


        setEnvironment()

        showTopBar()

        registerSettingEvents()

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, InitializationListener)

        billingManager = BillingManager(this, this)

        // Removing the listener inside the callback makes it run once; otherwise every later
        // layout pass would start another round.
        root_container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    root_container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    startWordPlay()
                }
            })
    }

    /**
     * Slides the word cloud off to the right by the container's width while fading it, over two
     * seconds.
     */
    fun cloudDisappear() {
        val set = AnimatorSet()
        val objectAnimator1 = ObjectAnimator.ofFloat(cloud, "translationX", root_container.width.toFloat())
        val objectAnimator2 = ObjectAnimator.ofFloat(cloud, "alpha", 1f, 0.5f, 0f)
        set.play(objectAnimator1).with(objectAnimator2)
        set.interpolator = AccelerateInterpolator()
        set.duration = 2000

        set.start()
    }

    /**
     * Setting x to the container's width moves the cloud past the right edge by giving it a
     * positive translationX. Animating translationX back to 0 returns it to its laid-out place
     * with an overshoot.
     */
    fun cloudAppear() {
        cloud.x = (root_container.width).toFloat()

        val translateX = PropertyValuesHolder.ofFloat("translationX", 0f)
        val objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(cloud, PropertyValuesHolder.ofFloat("alpha", 0f, 1f), translateX)
        objectAnimator1.interpolator = OvershootInterpolator()
        objectAnimator1.duration = 3000
        objectAnimator1.start()
    }

    /**
     * Subscribes to settings and shop events. Every subscription goes into disposables, which
     * onDestroy disposes of.
     */
    private fun registerSettingEvents() {

        var subscription: Disposable = RxBus.listen(RxEvent.VolumeEvent::class.java)
            .subscribe(object : Consumer<RxEvent.VolumeEvent> {
                @Throws(Exception::class)
                override fun accept(event: RxEvent.VolumeEvent) {

                    // The event's volume is scaled by 0.01 for the player, so 70 becomes 0.7; the
                    // raw value is stored in settings.
                    BGMediaPlayerManager.getInstance().setVolume((event.volume * 0.01).toFloat())
                    mSettingsManager.soundLevel = event.volume
                }
            })

        disposables.add(subscription)

        subscription = RxBus.listen(RxEvent.SoundEvent::class.java)
            .subscribe(object : Consumer<RxEvent.SoundEvent> {
                @Throws(Exception::class)
                override fun accept(event: RxEvent.SoundEvent) {
                    MyUtils.setBackgroundSound(this@WordsTrainPlay, mSettingsManager)
                }
            })

        disposables.add(subscription)

        subscription = RxBus.listen(RxEvent.ImageHintEvent::class.java)
            .subscribe(object : Consumer<RxEvent.ImageHintEvent> {
                @Throws(Exception::class)
                override fun accept(evt: RxEvent.ImageHintEvent) {
                    if(evt.hint)
                        // The hint setting hides the picture with INVISIBLE rather than GONE, so
                        // the card keeps its space in the layout.
                        findViewById<CardView>(R.id.word_card).setVisibility(View.VISIBLE)
                    else
                        findViewById<CardView>(R.id.word_card).setVisibility(View.INVISIBLE)
                }
            })

        disposables.add(subscription)

        subscription = RxBus.listen(RxEvent.FontEvent::class.java)
            .subscribe(object : Consumer<RxEvent.FontEvent> {
                @Throws(Exception::class)
                override fun accept(event: RxEvent.FontEvent) {
                    changeFont()
                }
            })

        disposables.add(subscription)

        subscription = RxBus.listen(RxEvent.VideoAdEvent::class.java)
            .subscribe(object : Consumer<RxEvent.VideoAdEvent> {
                @Throws(Exception::class)
                override fun accept(evt: RxEvent.VideoAdEvent) {
                        initializeVideoAdsTask()
                }
            })

        disposables.add(subscription)

        subscription = RxBus.listen(RxEvent.StartInAppEvent::class.java)
            .subscribe(object : Consumer<RxEvent.StartInAppEvent> {
                @Throws(Exception::class)
                override fun accept(evt: RxEvent.StartInAppEvent) {
                    // Open the in-app purchase screen
                    startActivity(Intent(this@WordsTrainPlay, InApp::class.java))
                }
            })

        disposables.add(subscription)

        subscription = RxBus.listen(RxEvent.LevelUnlockedEvent::class.java)
            .subscribe(object : Consumer<RxEvent.LevelUnlockedEvent> {
                @Throws(Exception::class)
                override fun accept(evt: RxEvent.LevelUnlockedEvent) {
                    // Update Coins
                    val btnCoin = findViewById<AppCompatButton>(R.id.coins_button)
                    btnCoin.text = coinManager.getCoins().toString()
                }
            })

        disposables.add(subscription)
    }

    /**
     * Re-applies the font chosen in settings to every letter box currently on the board.
     */
    fun changeFont() {
        for (i in 0 until lettersList.size) {
            val box = lettersList[i]
            CalligraphyUtils.applyFontToTextView(this, box, "fonts/" + mSettingsManager.font)
        }
    }

    /**
     * One-time setup from onCreate. The level is read from settings and applied before the word
     * list is filtered, since filtering uses totalBoxes. levelMenu is still null at that point, so
     * only the button text and totalBoxes change until the menu exists. dragdistance depends on
     * bWidth and so must follow setLetterBoxHW.
     */
    fun setEnvironment() {

        // Initialize
        lettersList = ArrayList()
        dabbasList = ArrayList()
        abcList = resources.getStringArray(R.array.ar_abc).toMutableList()

        level = mSettingsManager.level
        initializeLevel()

        initializeColors()
        initializeWordsList()
        filterWordsList()

        initializeLevelsMenu()

        registerListeners()

        setLetterBoxHW()

        // Initialize Coin Views
        val btnCoin = findViewById<AppCompatButton>(R.id.coins_button)
        btnCoin.text = coinManager.getCoins().toString()

        dragdistance = bWidth / 3
    }

    /**
     * Steps EASY to MEDIUM and MEDIUM to HARD; HARD stays HARD.
     */
    fun increaseLevel() {
        when (level) {
            EASY -> level = MEDIUM
            MEDIUM -> level = HARD
        }// Do Nothing
    }

    /**
     * Takes the word at the cursor correctAnsCount and looks up its position in the full list,
     * because GameAssets images and sounds are indexed by that position. For example, if
     * wordsList[0] sits at position 7 of allWordsList, index becomes 7. The picture then fades in.
     */
    fun nextWord() {
        index = allWordsList.indexOf(wordsList[correctAnsCount])

        word_image.setImageBitmap(AssetDecoder.convertToBitmap(GameAssets.getObjectImage(index)))
        word_image.contentDescription = wordsList[correctAnsCount]

        // Reveal Image
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1f)
        val alphaAnimation = ObjectAnimator.ofPropertyValuesHolder(word_card, alpha)
        alphaAnimation.interpolator = AccelerateInterpolator()
        alphaAnimation.duration = 1500
        alphaAnimation.start()
    }

    /**
     * Routes all toolbar buttons and the picture to onClick.
     */
    fun registerListeners() {
        val btnHome = findViewById<AppCompatImageButton>(R.id.home_button)
        btnHome.setOnClickListener(this)

        val btnSettings = findViewById<AppCompatImageButton>(R.id.settings_button)
        btnSettings.setOnClickListener(this)

        val wordImage = findViewById<AppCompatImageView>(R.id.word_image)
        wordImage.setOnClickListener(this)

        val refresh = findViewById<AppCompatImageButton>(R.id.refresh_button)
        refresh.setOnClickListener(this)

        val btnLevel = findViewById<AppCompatButton>(R.id.level_button)
        btnLevel.setOnClickListener(this)

        val btnHint = findViewById<AppCompatImageButton>(R.id.hint_button)
        btnHint.setOnClickListener(this)

        val btnAds = findViewById<AppCompatImageButton>(R.id.ad_button)
        btnAds.setOnClickListener(this)
    }

    /**
     * Starts a round: it resets the per-word counters, re-applies the level, shows the next
     * picture and lays out the letters. The train is built only after the next global layout, when
     * the newly added letter boxes have positions that initializeLettersLocation can record.
     */
    fun createScenario() {

        wordsModelList = ArrayList()

        // Counters
        matchedBoxes = 0
        // firstAttempt limits the wrong-answer penalty, and hintUsed limits the hint charge, to
        // once per word.
        firstAttempt = true
        hintUsed = false

        // Set Level
        initializeLevel()

        nextWord()

        initializeLettersPanel()

        root_container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    root_container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    initializeLettersLocation()
                    setupTrain()
                }
            })
    }

    /**
     * Train entrance: the train slides in, emits smoke until it arrives and plays the arrival
     * sound.
     */
    private fun startTrain(){
        trainAppearAnim()
        engineArrivalSmoke()
        playArrivalSound(StartTrainCompletionListener)
    }

     /**
      * Plays only when train sound is enabled, so with it off the listener is never given to the
      * player. The volume is set either way, scaled by 0.01, so 40 gives 0.4.
      */
     fun playDepartureSound(listener: MediaPlayer.OnCompletionListener){
        if (mSettingsManager.trainSound)
            TrainMediaPlayerManager.getInstance()
        .play(this, GameAssets.getTrainSound(1), listener)

        TrainMediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel * 0.01).toFloat())
    }

    /**
     * Same as playDepartureSound but with the arrival sound; the same rule applies to the listener
     * when train sound is off.
     */
    fun playArrivalSound(listener: MediaPlayer.OnCompletionListener){
        if (mSettingsManager.trainSound)
            TrainMediaPlayerManager.getInstance()
        .play(this, GameAssets.getTrainSound(0), listener)

        TrainMediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel * 0.01).toFloat())
    }

    /**
     * Re-posts itself every 400 ms, adding a puff at the front of the train each time, until the
     * arrival animation clears smokeHandler.
     */
    fun engineArrivalSmoke() {
        smokeHandler.postDelayed(object : Runnable {

            override fun run() {

                addArrivalCloud(train_container.x + train_container.width)
                engineArrivalSmoke()
            }
        }, 400)
    }

    /**
     * Adds a temporary smoke view above the train, at the engine's front edge pulled back by one
     * percent of the train width. x is then set directly, which overrides the horizontal position
     * the constraints give.
     */
    fun addArrivalCloud(x: Float) {


        val cloudView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        cloudView.id = View.generateViewId()
        root_container.addView(cloudView)

        cloudView.alpha = 1f
        //Add Constraints
        val constraintSet = ConstraintSet()
        constraintSet.clone(root_container)
        constraintSet.connect(cloudView.id, ConstraintSet.BOTTOM,train_container.id, ConstraintSet.TOP, 0)
        constraintSet.connect(cloudView.id, ConstraintSet.RIGHT, root_container.id, ConstraintSet.LEFT,0)
        constraintSet.applyTo(root_container)


        cloudView.x = x - (train_container.width * 0.01).toInt()
        cloudArrivalAnim(cloudView)
    }

    /**
     * Floats the puff up by a quarter of the screen height while growing it from 95% to 170% and
     * fading it out over a second. It then removes the puff from its parent so puffs do not pile
     * up.
     */
    fun cloudArrivalAnim(cloudView: AspectRatioImageView) {
        val translateY = PropertyValuesHolder.ofFloat("translationY",  -(screenHeight/4).toFloat())
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)
        val fadeOut = PropertyValuesHolder.ofFloat("alpha", 0f)
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(cloudView, translateY, scaleX, scaleY, fadeOut)
        objectAnimator.duration = 1000
        objectAnimator.start()

        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Remove Cloud
                (cloudView.parent as ViewGroup).removeView(cloudView)

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    /**
     * Sets trainArriving, which blocks the home, refresh and hint buttons, and moves the train one
     * width past the left edge. Animating translationX to 0 brings it back to its laid-out place
     * over about five seconds. Only on arrival do the letter boxes get touch listeners and the
     * arrival smoke stop.
     */
    fun trainAppearAnim() {
        trainArriving = true
        train_container.alpha = 1f
        train_container.x = (-train_container.width).toFloat()

        val translateX = PropertyValuesHolder.ofFloat("translationX", 0f)

        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(train_container, translateX)
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator.duration = 5042
        objectAnimator.start()
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                trainArriving = false
                smokeHandler.removeCallbacksAndMessages(null)
                addTouchListeners()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }


    /**
     * Records each letter box's resting position 100 ms after layout. Refresh, rejected drops,
     * displaced letters and hints all send boxes back to these positions. Touch is enabled only
     * after the five-second arrival, well after this runs.
     */
    fun initializeLettersLocation(){
        // Get Initial Position
        val handlerObject = Handler()
        handlerObject.postDelayed(object : Runnable {
            override fun run() {
                for (i in 0 until lettersList.size) {
                    val box = lettersList[i]
                    val model = box.tag as LetterModel
                    model.initX = box.x
                    model.initY = box.y
                }
            }
        }, 100)
    }


    /**
     * Ignored once play has ended, so repeated presses do not restart the exit animation; an open
     * level menu is closed first.
     */
    fun finishPlay(){
        if (!isPlayEnded) {
            if (levelMenu!!.isShowing)
                levelMenu?.dismiss()

            disappearScene()
        }
    }

    /**
     * Fills wordIndexList with totalBoxes distinct numbers, each pass drawing until
     * numberPresentInArray adds one not yet present. The result serves as a 1-based shuffled order
     * of word positions.
     */
    fun createUniqueIndexArray() {
        wordIndexList = ArrayList()

        // Start Creating Index Array
        var i = 1
        while (i <= totalBoxes) {
            do {

            } while (numberPresentInArray())
            // Breaking after the pass where i equals totalBoxes stops the list at exactly
            // totalBoxes entries.
            if (i == totalBoxes) break
            i++
        }
    }

    /**
     * Draws one number. It returns true for a repeat, so the caller draws again; otherwise it
     * appends the number and returns false.
     */
    fun numberPresentInArray(): Boolean {
        // Select Random No
        mNumber = MyUtils.getRandom(1, totalBoxes + 1)

        // Check Number is already present in Array
        if (wordIndexList.contains(mNumber)) {
            return true
        } else {
            wordIndexList.add(mNumber)
            return false
        }
    }

    /**
     * Rebuilds the letter row for the word at index, removing the old boxes first. Each box is
     * held vertically between two guidelines and placed at an explicit x so the row is centred.
     * With a 1080 px container, bWidth 108, three boxes and an 8 px margin, the row is 340 px wide
     * and starts at 370, with boxes at 370, 486 and 602. All boxes then fade in together over 1.5
     * s.
     */
    fun initializeLettersPanel() {

        // Create Array of the Selected Word
        val selectedWord = allWordsList[index]
        // Reads from allWordsList at index, which nextWord has just set, so this is the same word
        // as the picture.
        word = selectedWord.toCharArray()

        // Remove Previous Undelete Letter Boxes
        var i = 0
        while (i < lettersList.size) {
            root_container.removeView(lettersList[i])
            i++
        }

        // Clear letter boxes list
        lettersList.clear()


        val margin = resources.getDimension(R.dimen.grid_1).toInt()
        // Row width is n box widths plus n - 1 gaps, since there is no margin after the last box.
        val widthR = bWidth * totalBoxes + (totalBoxes - 1) * margin

        // Start X that centres the row of letter boxes
        val initX = (root_container.width - widthR) / 2

        // Create Unique Index Array
        createUniqueIndexArray()

        for (j in word.indices) {
            // Box j shows the letter at word position wordIndexList[j] - 1. With order [3, 1, 2]
            // for a three-letter word, box 0 shows the third letter and box 1 the first.
            val boxIndex = wordIndexList[j] - 1

            // Get Individual Boxes
            val letterBox = createLetterBox(word[boxIndex], boxIndex)

            letterBox.id = MyUtils.getResID("letter" + (j + 1), "id", this)
            root_container.addView(letterBox)

            letterBox.alpha = 0f

            //Add Constraints
            val constraintSet = ConstraintSet()
            constraintSet.clone(root_container)
            // Height follows width at 0.8 to 1, matching the layout params, and the box is held
            // between the letters and train guidelines; its x is set directly below.
            constraintSet.setDimensionRatio(letterBox.id, "W, 0.8 : 1")
            constraintSet.connect(letterBox.id, ConstraintSet.TOP, letters_top_guideline.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(letterBox.id, ConstraintSet.BOTTOM, train_top_guideline.id, ConstraintSet.TOP, 0)
            constraintSet.applyTo(root_container)
            root_container.requestLayout()
            root_container.invalidate()

            val letterX = getAlphabetX(initX, j, margin)
            letterBox.x = letterX.toFloat()

            // Inserting at j keeps lettersList in screen order, which hintNextLetter relies on
            // through wordIndexList.
            lettersList.add(j, letterBox)
        }

        //Animate Images
        val animList = ArrayList<Animator>()
        var objectAnimator: ObjectAnimator

        i = 0
        while (i < lettersList.size) {
            objectAnimator = ObjectAnimator.ofFloat(lettersList[i], "alpha", 1f)
            animList.add(objectAnimator)
            i++
        }

        val set1 = AnimatorSet()
        set1.playTogether(animList)
        set1.interpolator = AccelerateInterpolator()
        set1.duration = 1500
        set1.start()
    }

    /**
     * Left edge of box number index: start plus index box widths and index margins, so position 0
     * is start itself.
     */
    fun getAlphabetX(start: Int, index: Int, margin: Int): Int {
        return if (index == 0) start else start + bWidth * index + margin * index

    }

    /**
     * Moves a view to a point on both axes with a soft, bouncy spring; used when a box lands on a
     * wagon or goes back to its start.
     */
    fun letterPositionAnim(view: View?, toX: Float, toY: Float){
        createSpringAnim(view, DynamicAnimation.Y).animateToFinalPosition(toY)
        createSpringAnim(view, DynamicAnimation.X).animateToFinalPosition(toX)
    }

    /**
     * Stiffer spring with no bounce, used when a box is dropped again on the wagon it already
     * occupies, so it snaps back quickly.
     */
    fun letterFastFixPositionAnim(view: View?, toX: Float, toY: Float) {
        createFastFixSpringAnim(view, DynamicAnimation.Y).animateToFinalPosition(toY)
        createFastFixSpringAnim(view, DynamicAnimation.X).animateToFinalPosition(toX)
    }

    /**
     * Spring used while a hint moves boxes; it has the same settings as createSpringAnim.
     */
    fun letterHintPositionAnim(view: View?, toX: Float, toY: Float) {
        createHintSpringAnim(view, DynamicAnimation.Y).animateToFinalPosition(toY)
        createHintSpringAnim(view, DynamicAnimation.X).animateToFinalPosition(toX)
    }

    fun createSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return SpringAnimation(view, property)
            .setSpring(SpringForce()
                .setStiffness(SpringForce.STIFFNESS_VERY_LOW)
                .setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY))
    }
    fun createHintSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return SpringAnimation(view, property)
            .setSpring(SpringForce()
                .setStiffness(SpringForce.STIFFNESS_VERY_LOW)
                .setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY))
    }

    fun createFastFixSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return SpringAnimation(view, property)
            .setSpring(SpringForce()
                .setStiffness(SpringForce.STIFFNESS_MEDIUM)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY))
    }

    /**
     * Builds one letter box of bWidth by 0.8 × bWidth. Its LetterModel tag pairs the letter with
     * its position in the word, and hints use that position to find the right wagon. Text
     * auto-sizes from 12 up to bWidth / 3 (36 for 108) in steps of 1 dip, with padding of bWidth /
     * 16 (6 px for 108).
     */
    fun createLetterBox(letter: Char?, index: Int?): AppCompatButton {

        val letterBox = AppCompatButton(this)

        letterBox.layoutParams = ConstraintLayout.LayoutParams(bWidth, (bWidth * 0.8).toInt())

        letterBox.text = letter.toString()
        letterBox.tag = LetterModel(letter,index)

        letterBox.gravity = Gravity.CENTER

        // The colour comes from the letter's first occurrence in word, so this must run after word
        // is set; a null letter throws here.
        letterBox.setTextColor(colorsList[word.indexOf(letter!!)])
        // Clears the button's text transformation so the letter shows exactly as given instead of,
        // for example, upper-cased by the button style.
        letterBox.transformationMethod = null
        letterBox.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
        letterBox.setAutoSizeTextTypeUniformWithConfiguration(12,(bWidth/3f).toInt() , 1 , COMPLEX_UNIT_DIP)

        val padding = (bWidth/16f).toInt()
        letterBox.setPadding(padding, padding, padding, padding)

        CalligraphyUtils.applyFontToTextView(this, letterBox, "fonts/${mSettingsManager.font}")

        return letterBox
    }

    // Drags a letter box and drops it onto the boggy under it
    val touchListener = View.OnTouchListener { view, event ->
        if (trainArriving || trainDeparting) return@OnTouchListener false

        // Returning true for down, move and up keeps the gesture with this view; any other action
        // is passed on.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Stores how far the view sits from the finger, so the box does not jump its
                // corner to the finger on the first move.
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE ->
                view.animate().x(event.rawX + dX).y(event.rawY + dY).setDuration(0).start()
            // On release the box is tried against each wagon in order and stops at the first that
            // accepts it. If none accepts it and the box had been on a wagon, that wagon is freed,
            // the matched count drops and the resting colours return. The box then springs back to
            // its start. The cloud is rebuilt either way, and a full train triggers the word
            // check.
            MotionEvent.ACTION_UP -> {
                var dropped = false
                for (dabba in dabbasList) {
                    if (checkMatchDaba(view, dabba)) {
                        dropped = true
                        break
                    }
                }

                if (!dropped) {
                    val model = view.tag as LetterModel
                    // Free the boggy this letter was sitting on
                    if (model.isAdjust) {
                        matchedBoxes--
                        resetDabba(model)
                        model.isAdjust = false
                        val box = view as AppCompatButton
                        box.setTextColor(colorsList[word.indexOf(model.letter!!)])
                        box.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
                    }
                    letterPositionAnim(view, model.initX, model.initY)
                }

                setCloudWord()
                if (matchedBoxes == totalBoxes) checkWordIsCompleted()
            }
            else -> return@OnTouchListener false
        }
        true
    }

    /**
     * On HARD, when index equals the size of wordsList, the cursor and index restart and the list
     * is reshuffled. The train then leaves with the letters, smoke and sound, and the departure's
     * end starts the next round.
     */
    private fun setNextWord() {
        // Check for Level
        if (level == HARD)
            if (index == wordsList.size) {
                index = 0
                correctAnsCount = 0
                Collections.shuffle(wordsList)
            }


        trainDepartureAnim()
        playDepartureSound(SetNextWordCompletionListener)
        engineSmoke()

    }

    /**
     * Waits three seconds, then fades the picture out over one. The cloud text is cleared only
     * when the fade ends, so the completed word stays visible until then.
     */
    private fun hideWordBox() {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f)
        val alphaAnimation = ObjectAnimator.ofPropertyValuesHolder(word_card, alpha)
        alphaAnimation.duration = 1000
        alphaAnimation.startDelay = 3000
        alphaAnimation.interpolator = AccelerateInterpolator()
        alphaAnimation.start()

        alphaAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
               cloud.text = ""
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })


    }


    /**
     * Like engineArrivalSmoke but every 600 ms and with addCloud; it keeps going until
     * smokeHandler is cleared.
     */
    fun engineSmoke() {

        smokeHandler.postDelayed(object : Runnable {

            override fun run() {

                addCloud(train_container.x + train_container.width)
                engineSmoke()
            }
        }, 600)
    }

    /**
     * Same smoke puff as addArrivalCloud, but placed exactly at the engine's front edge and
     * animated by cloudAnim.
     */
    fun addCloud(x: Float) {

        val cloudView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        cloudView.id = View.generateViewId()
        root_container.addView(cloudView)

        cloudView.alpha = 1f
        //Add Constraints
        val constraintSet = ConstraintSet()
        constraintSet.clone(root_container)
        constraintSet.connect(cloudView.id, ConstraintSet.BOTTOM, train_container.id, ConstraintSet.TOP, 0)
        constraintSet.connect(cloudView.id, ConstraintSet.RIGHT, root_container.id, ConstraintSet.LEFT)

        constraintSet.applyTo(root_container)
        cloudView.x = x

        cloudAnim(cloudView)
    }

    /**
     * Same rise, growth and fade as cloudArrivalAnim; what happens to the view at the end is left
     * to CloudArrivalAnimListener.
     */
    fun cloudAnim(cloudView: AspectRatioImageView) {
        val translateY = PropertyValuesHolder.ofFloat("translationY",  -(screenHeight/4).toFloat())
        val fadeOut = PropertyValuesHolder.ofFloat("alpha", 0f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)

        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(cloudView, translateY, scaleX, scaleY, fadeOut)
        objectAnimator.duration = 1000
        objectAnimator.addListener(CloudArrivalAnimListener(cloudView))
        objectAnimator.start()


    }

    /**
     * Moves the train and all letter boxes right together over about 4.9 s with one interpolator,
     * so boxes sitting on wagons appear carried along. Each box's translationX target is the
     * container width plus its current x, which puts it past the right edge. trainDeparting blocks
     * the home, refresh and hint buttons until the end listener clears it and starts the next
     * round.
     */
    fun trainDepartureAnim() {
        trainDeparting = true

        val animList = ArrayList<Animator>()
        var objectAnimator: ObjectAnimator

        for (i in lettersList.indices) {
            objectAnimator = ObjectAnimator.ofFloat(
                lettersList[i], "translationX",
                root_container.width + lettersList[i].x
            )
            animList.add(objectAnimator)
        }
        objectAnimator = ObjectAnimator.ofFloat(
            train_container, "translationX",
            root_container.width.toFloat()
        )
        animList.add(objectAnimator)

        val set1 = AnimatorSet()
        set1.playTogether(animList)
        set1.interpolator = AccelerateInterpolator()
        set1.duration = 4911
        set1.start()

        set1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                trainDeparting = false
                startWordPlay()


                // Stops the departure smoke loop started by setNextWord.
                smokeHandler.removeCallbacksAndMessages(null)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

    }

    /**
     * Exit sequence: smoke starts, the cloud slides away, the departure sound plays and the train
     * leaves by the screen's width. finish is called when the train animation ends, not when the
     * sound does.
     */
    fun trainFinalDepartureAnim() {
        trainDeparting = true
        engineSmoke()
        cloudDisappear()
        playDepartureSound(TrainFinalDepartureListener)
        /* Final Animation */
        val translateX = PropertyValuesHolder.ofFloat("translationX",  ScreenUtils.getScreenWidth().toFloat())

        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(train_container, translateX)
        objectAnimator.duration = 4911
        objectAnimator.interpolator = AccelerateInterpolator()
        objectAnimator.start()

         objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                trainDeparting = false

                finish()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

    }

    /**
     * Rebuilds the cloud text from the wagons in word order, skipping empty ones, so it shows the
     * letters placed so far. In a three-letter word with the second wagon empty, it shows the
     * first and third letters side by side. The font is re-applied each time.
     */
    internal fun setCloudWord() {
        val aWord = StringBuilder()
        val iterator = dabbasList.iterator()
        while (iterator.hasNext()) {
            val dabba = iterator.next()
            val model = dabba.tag as DabaModel
            if (model.isFixed) {
                val droppedLetter = model.letterDropped
                aWord.append(droppedLetter?.letter.toString())
            }
        }

        cloud.text = aWord.toString()

        //Update Font
        val cloud = findViewById<AppCompatButton>(R.id.cloud)
        CalligraphyUtils.applyFontToTextView(this, cloud, "fonts/${mSettingsManager.font}")
    }

    /**
     * Frees the first occupied wagon whose dropped letter equals the given model. checkMatchDaba
     * keeps each letter on at most one wagon, so one match is enough. letterBox is left as it was
     * and is overwritten when the wagon is filled again.
     */
    internal fun resetDabba(thisModel: LetterModel) {
        var i = 0
        val iterator = dabbasList.iterator()
        while (iterator.hasNext()) {
            val dabba = iterator.next()
            val model = dabba.tag as DabaModel
            val droppedLetter = model.letterDropped

            if (model.isFixed) {
                if (thisModel.equals(droppedLetter)) {
                    model.isFixed = false
                    model.letterDropped = null
                    break
                }
            }
            Log.d("Reset Boggy Index: ", i.toString())
            i++
        }
    }

    /**
     * Decides whether a released box lands on dropTarget and, if so, updates occupancy and
     * matchedBoxes. Wagon coordinates are relative to train_container, so its left and top are
     * added to compare with the box. The box's top-left must lie inside the wagon widened by
     * dragdistance on every side, and its bottom-right must not pass the wagon's right or bottom
     * by more. Horizontally, a wagon spanning 500..616 with dragdistance 36 accepts a box spanning
     * 480..588.
     */
    fun checkMatchDaba(view: View, dropTarget: View): Boolean {

        val x1 = view.x
        val y1 = view.y
        val x2 = view.x + view.width
        val y2 = view.y + view.height

        val x3 = train_container.left + dropTarget.x
        val y3 = train_container.top + dropTarget.y
        val x4 = train_container.left + dropTarget.right
        val y4 = train_container.top + dropTarget.bottom

        if (x1 > x3 - dragdistance && x1 < x4 + dragdistance &&
            y1 > y3 - dragdistance && y1 < y4 + dragdistance &&
            x2 < x4 + dragdistance && y2 < y4 + dragdistance
        ) {
            // Check if equal
            val dabbaModel = dropTarget.tag as DabaModel
            val letterModel = view.tag as LetterModel

            // Check whether this letter already sits on the boggy
            if (letterModel.equals(dabbaModel.letterDropped)) {
                // Fix the letter to dabba
                val cX = train_container.left + dropTarget.x
                // A repeat drop on the same wagon changes no counts and returns the box to the
                // wagon's corner.
                val cY = train_container.top + dropTarget.y
                letterFastFixPositionAnim(view, cX, cY)


                return true
            } else {
                // The drop is counted first and then corrected: a replaced occupant and a box
                // leaving another wagon each take one back. With A on wagon 0 and B on wagon 1 the
                // count is 2. Dragging A onto wagon 1 adds 1, takes 1 for B and 1 for A leaving
                // wagon 0, so it ends at 1 with A on wagon 1 and B sent home.
                matchedBoxes++

                if (dabbaModel.isFixed) {
                    matchedBoxes--
                    if (letterModel.isAdjust) {
                        matchedBoxes--
                        resetDabba(letterModel)
                    }
                    // Get letter at that place
                    val letter = dabbaModel.letterBox
                    // The displaced occupant loses its placement and colours and springs back to
                    // its start; its wagon entry is overwritten just below.
                    val boxModel = letter!!.tag as LetterModel

                    boxModel.isAdjust = false
                    letter.setTextColor(colorsList[word.indexOf(boxModel.letter!!)])
                    letter.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)

                    // Return the letter to old place
                    letterPositionAnim(letter, boxModel.initX, boxModel.initY)
                } else {
                    if (letterModel.isAdjust) {
                        matchedBoxes--
                        resetDabba(letterModel)
                    }
                }


                // Fix it to boggy temporarily
                letterModel.isAdjust = true
                // Records the pairing both ways: the box is marked placed, and the wagon keeps the
                // box view and its model for later resets and the word check.
                dabbaModel.isFixed = true
                dabbaModel.letterBox = view as AppCompatButton
                dabbaModel.letterDropped = letterModel
                val cX = train_container.left + dropTarget.x
                val cY = train_container.top + dropTarget.y
                letterPositionAnim(view, cX, cY)


                val box = view as AppCompatButton
                // A placed box shows white text on a fill of its own letter colour, the reverse of
                // its resting look.
                box.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                val newColor = colorsList[word.indexOf(letterModel.letter!!)]
                box.background = ColorDrawable(newColor)


                return true
            }

        } else {
            return false
        }
    }

    /**
     * Finds the letter's sound by its position in the alphabet array; a letter not in that array
     * gives index -1.
     */
    fun playLetterSound(letter: String, listener: MediaPlayer.OnCompletionListener) {
        MediaPlayerManager.getInstance()
            .play(this, GameAssets.getABCSound(abcList.indexOf(letter)), listener)
    }

    /**
     * Called when matchedBoxes reaches totalBoxes, and letterDropped!! relies on every wagon being
     * occupied then. Letters are compared by character, not by box, so two equal letters may sit
     * on either of their wagons. A wrong word costs level × 5 coins on the first wrong attempt
     * only (10 on MEDIUM) and plays a sad sound, leaving the board for correction.
     */
    internal fun checkWordIsCompleted() {
        // Check WordList and Dabba List
        var isCompleted = true
        val iterator = dabbasList.iterator()
        while (iterator.hasNext()) {
            val dabba = iterator.next()
            val dabbaModel = dabba.tag as DabaModel
            val letterDropped = dabbaModel.letterDropped
            if (dabbaModel.letter != letterDropped!!.letter) {
                isCompleted = false
            }

        }

        if (!isCompleted) {
            /* Plays on incorrect */
            if (firstAttempt) {
                updateCoins(-(level * 5))
                firstAttempt = false
            }
            MediaPlayerManager.getInstance().play(this, GameAssets.getSadSound(MyUtils.getRandom(0,3)))

        } else {
            // A correct word locks the board, plays the word and then a happy sound, awards coins
            // and hides the picture.
            removeTouchListeners()
            MediaPlayerManager.getInstance()
                .play(
                    this,
                    GameAssets.getObjectSound(index),
                    object : MediaPlayer.OnCompletionListener {
                        override fun onCompletion(mediaPlayer: MediaPlayer) {
                            MediaPlayerManager.getInstance()
                                .play(
                                    this@WordsTrainPlay,
                                    GameAssets.getHappySound(MyUtils.getRandom(0, 5))
                                )


                        }
                    })
            correctEvaluation()
            hideWordBox()

            // Checked after correctEvaluation, which may already have raised the level. Finishing
            // the EASY list moves to MEDIUM; without a purchase or level 2 unlocked, the player
            // then sees the purchase dialog and goes back to EASY.
            if (isPurchased
                || level <= EASY
                || if (level == MEDIUM) levelManager.getLevel2() else levelManager.getLevel3()
            ) {
                setNextWord()



            } else {
                InAppDialog.show(this)
                replayLevel()
            }
        }
    }

    /**
     * Restarts from EASY with a freshly shuffled list and sends the current train away; its
     * departure starts the first EASY round.
     */
    private fun replayLevel() {
        correctAnsCount = 0
        index = 0
        level = EASY
        initializeLevel()
        filterWordsList()
        setNextWord()
    }

    /**
     * Attaches WordsTrainPlayTouchListener to each box; called when the train arrives and when a
     * hint ends.
     */
    private fun addTouchListeners() {
        for (i in lettersList.indices) {
            val letterBox = lettersList[i]
            letterBox.setOnTouchListener(WordsTrainPlayTouchListener(this))
        }
    }

    private fun removeTouchListeners() {
        for (i in lettersList.indices) {
            val letterBox = lettersList[i]
            letterBox.setOnTouchListener(null)
        }
    }

    /**
     * Advances the cursor and shows a reward of 10 × level coins (30 on HARD). When the cursor
     * reaches the end of wordsList the level rises. Below HARD the cursor restarts at 0. On HARD
     * it steps back one, so it points at the last entry of the list that filterWordsList has just
     * reshuffled.
     */
    private fun correctEvaluation() {

        correctAnsCount++
        coinBubbleAnim(10 * level)

        // check for index and level increment

        if (wordsList.size <= correctAnsCount) {

            // Enough fun in easy level Increase the level
            if (level == HARD)
                correctAnsCount--
            else
                correctAnsCount = 0

            increaseLevel()
            initializeLevel()
            filterWordsList()
        }


    }



    /**
     * Builds the train for word: the engine on the right, then one wagon per letter in word order.
     * It starts moving only after the next layout, once train_container has measured its children
     * and can be placed one width to the left.
     */
    fun setupTrain() {

        // Remove the previous train
        resetTrain()

        // Add Engine
        val engine = addTrainEngine()

        for (i in 0 until totalBoxes) {
            val alphabet = word[i]
            addDabba(i, alphabet, engine)
        }

        train_container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    train_container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    startTrain()

                }
            })

    }

    /**
     * Hides the container and empties it, so the new train can be built without the old one
     * showing.
     */
    private fun resetTrain() {
        train_container.alpha = 0f
        dabbasList.clear()
        train_container.removeAllViews()

    }

    /**
     * Adds the wagon for word position index, with a DabaModel holding the expected letter. Each
     * wagon is bWidth plus one margin wide and bottom-aligned. Its right side is tied to the left
     * side of the previous wagon, or of the engine for the first, so the chain grows leftward; the
     * previous wagon must already be in dabbasList.
     */
    private fun addDabba(index: Int, alphabet: Char, engine: AspectRatioImageView) {

        val dabba = AspectRatioImageView(this)
        dabba.id = MyUtils.getResID("train_dabba" + (index + 1), "id", this)
        dabba.setAspectRatioEnabled(true)
        dabba.setDominantMeasurement(0)
        dabba.setBackgroundResource(R.drawable.train_dabba)
        dabba.tag = DabaModel(alphabet, index)

        train_container.addView(dabba)

        //Add Constraints
        val constraintSet = ConstraintSet()
        constraintSet.clone(train_container)


        val margin = resources.getDimension(R.dimen.grid_1).toInt()
         var dabbaWidth = bWidth + margin

        constraintSet.constrainWidth(dabba.id, dabbaWidth)

        // Attach to the left side of the previous boggy or the engine
        if (index > 0)
            constraintSet.connect(dabba.id, ConstraintSet.RIGHT, dabbasList[index - 1].id, ConstraintSet.LEFT, 0)
        else
            constraintSet.connect(dabba.id, ConstraintSet.RIGHT, engine.id, ConstraintSet.LEFT, 0)

        constraintSet.connect(dabba.id, ConstraintSet.BOTTOM, train_container.id, ConstraintSet.BOTTOM, 0)

        constraintSet.applyTo(train_container)
        train_container.requestLayout()
        train_container.invalidate()


        // Add this boggy to the List
        dabbasList.add(dabba)
    }

    /**
     * The engine is pinned top, bottom and right inside train_container, so it sits at the train's
     * right end and leads it across the screen.
     */
    private fun addTrainEngine () : AspectRatioImageView {
        val engine = AspectRatioImageView(this)
        engine.id = MyUtils.getResID("train_" + "engine", "id", this)
        engine.setAspectRatioEnabled(true)
        engine.setDominantMeasurement(1)
        engine.setBackgroundResource(R.drawable.train_engine)

        train_container.addView(engine)

        //Add Constraints
        val constraintSet = ConstraintSet()
        constraintSet.clone(train_container)
        constraintSet.connect(engine.id, ConstraintSet.TOP, train_container.id, ConstraintSet.TOP, 0)
        constraintSet.connect(engine.id, ConstraintSet.BOTTOM, train_container.id, ConstraintSet.BOTTOM, 0)
        constraintSet.connect(engine.id, ConstraintSet.RIGHT, train_container.id, ConstraintSet.RIGHT, 0)

        constraintSet.applyTo(train_container)
        train_container.requestLayout()
        train_container.invalidate()
        return engine
    }

    /**
     * Cancels pending callbacks on the three handler fields and ends billing and subscriptions. It
     * then resets the companion state, which would otherwise carry into the next instance of this
     * screen in the same process.
     */
    override fun onDestroy() {

        adHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
        smokeHandler.removeCallbacksAndMessages(null)

        billingManager.destroy()
        disposables.dispose()


        /* Reset the static variables here to default values */
        matchedBoxes = 0
        index = 0
        totalBoxes = 3
        correctAnsCount = 0
        isPlayEnded = false
        trainDeparting = false
        trainArriving = false
        isPurchased = false
        shouldShowAds = false
        shouldShowVideo = false
        hintEnabled = false
        firstAttempt = true
        hintUsed = false
        isVideoRewarded = false
        level = EASY

        super.onDestroy()
    }

    override fun onBillingClientSetupFinished() {

    }

    override fun onConsumeFinished(token: String, result: Int) {

    }

    /**
     * Shows the level's name on the button, highlights it in the menu if the menu exists, and sets
     * the letter count to 3, 4 or 5 for EASY, MEDIUM and HARD.
     */
    fun initializeLevel() {
        when (level) {
            EASY -> {
                val btnLevel = findViewById<AppCompatButton>(R.id.level_button)
                btnLevel.text = getString(R.string.level1)
                levelMenu?.selectedPosition = 0
                totalBoxes = 3
            }
            MEDIUM -> {
                val btnLevel = findViewById<AppCompatButton>(R.id.level_button)
                btnLevel.text = getString(R.string.level2)
                levelMenu?.selectedPosition = 1
                totalBoxes = 4
            }
            HARD -> {
                val btnLevel = findViewById<AppCompatButton>(R.id.level_button)
                btnLevel.text = getString(R.string.level3)
                levelMenu?.selectedPosition = 2
                totalBoxes = 5
            }
        }
    }

    /**
     * A tenth of the screen width: 1080 px gives bWidth 108, letter boxes of 108 × 86 and wagons
     * 108 px plus one margin wide.
     */
    fun setLetterBoxHW() {
        // Set Width and Height
        bWidth = screenWidth / 10
    }

    /**
     * The coin change is applied only when the bubble animation ends, not here.
     */
    internal fun updateCoins(coins: Int) {
        // Show Bubble Animation
        coinBubbleAnim(coins)
    }

    /**
     * Shows the change as "- 5" or "+10" and raises the bubble above nearby views. After one
     * second it floats the bubble up by its own height while fading it. At the end the balance is
     * updated, the coin button refreshed and the bubble moved back down by its height, returning
     * it to its laid-out place.
     */
    private fun coinBubbleAnim(coins: Int) {
        val bubbleText = StringBuilder()
        if (coins < 0)
            bubbleText.append("- ").append(-coins)
        else
            bubbleText.append('+').append(coins)

        findViewById<AppCompatTextView>(R.id.coins_bubble).text = bubbleText.toString()

        //Raise the bubble
        ViewCompat.setElevation(findViewById<AppCompatTextView>(R.id.coins_bubble), resources.getDimension(R.dimen.grid_1))

        findViewById<AppCompatTextView>(R.id.coins_bubble).alpha = 1f
        val translateAnim = PropertyValuesHolder.ofFloat("translationY", 0F, -findViewById<AppCompatTextView>(R.id.coins_bubble).height.toFloat())
        val alphaAnim = PropertyValuesHolder.ofFloat("alpha", 1f,0f)
        val bubbleAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatTextView>(R.id.coins_bubble), translateAnim, alphaAnim)

        bubbleAnim.duration = 1000
        bubbleAnim.startDelay = 1000
        bubbleAnim.start()

        bubbleAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Apply the coin change to the coin manager
                coinManager.setCoins(coinManager.getCoins() + coins)


                //  Update Coins Button
                val btnCoin = findViewById<AppCompatButton>(R.id.coins_button)
                btnCoin.text = coinManager.getCoins().toString()

                // Move to its init position
                findViewById<AppCompatTextView>(R.id.coins_bubble).y = findViewById<AppCompatTextView>(R.id.coins_bubble).y + findViewById<AppCompatTextView>(R.id.coins_bubble).height

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    /**
     * Needs a balance above 1 coin. The first hint for a word costs level × 5 coins and later ones
     * are free. Boxes on the wrong wagon are moved to their own wagon, and loose boxes move there
     * with the placed look, but no model changes. After 600 ms, runHint plays the letters in
     * order.
     */
    private fun hintStep1() {
        // Check for Coins
        if (coinManager.getCoins() > 1) {
            hintEnabled = true
            if (!hintUsed) {
                // Reduce coins
                updateCoins((-(level * 5)))
                hintUsed = true
            }
            // Select nearest Boggy for each falling letters
            val iterator = dabbasList.iterator()
            while (iterator.hasNext()) {
                val dabba = iterator.next()
                val model = dabba.tag as DabaModel
                val droppedLetter = model.letterDropped

                if (model.isFixed) {

                    // Compares the wagon's word position with the position of the letter on it. A
                    // mismatch means the letter belongs elsewhere, even when an equal letter would
                    // pass the word check.
                    if (model.index != droppedLetter!!.index) {
                        // Fix this letter to correct boggy
                        fixToCorrectBoggy(model.letterBox)
                    }
                }
            }

            // Now Fix the remaining letter to boggies
            for (j in lettersList.indices) {
                val box = lettersList[j]
                val boxModel = box.tag as LetterModel

                if (!boxModel.isAdjust) {
                    // Fix this letter to correct boggy
                    fixLetterToBoggy(box)
                }
            }

            // Fix first, then start hinting after a delay
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    runHint()
                }
            }, 600)
        } else {
            val nocoinsToast = Toast.makeText(this, getString(R.string.no_coin_for_hint), Toast.LENGTH_LONG)
            nocoinsToast.show()
        }
    }

    /**
     * Uses the box's word position as the wagon index, so the box goes to the wagon for exactly
     * this letter, and gives it the placed colours.
     */
    private fun fixLetterToBoggy(box: AppCompatButton?) {
        val boxModel = box!!.tag as LetterModel
        // Place it at the Boggy Location
        val dabba = dabbasList[boxModel.index!!]
        // Get Correct cx,cy location
        val cX = train_container.left + dabba.x
        val cY = train_container.top + dabba.y
        letterHintPositionAnim(box, cX, cY)

        box.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        val newColor = colorsList[word.indexOf(boxModel.letter!!)]
        box.background = ColorDrawable(newColor)
    }

    /**
     * Like fixLetterToBoggy but keeps the colours, since the box already has the placed look.
     */
    private fun fixToCorrectBoggy(box: AppCompatButton?) {
        val boxModel = box!!.tag as LetterModel
        // Place it at the Boggy Location
        val dabba = dabbasList[boxModel.index!!]
        // Get Correct cx, cy location
        val cX = train_container.left + dabba.x
        val cY = train_container.top + dabba.y
        letterHintPositionAnim(box, cX, cY)
    }

    /** Removes all the touch listeners and start hinting
     * Reset the hint index before starting
     */
    private fun runHint() {
        // Remove all touch listeners
        removeTouchListeners()

        // Start Hint
        hintIndex = 0
        hintNextLetter(hintIndex)
    }


    /**
     * Finds the box showing word position i. Box j shows position wordIndexList[j] - 1, so the
     * right box is at the j where wordIndexList holds i + 1.
     */
    internal fun hintNextLetter(i: Int) {
        val alphabet = word[i].toString()

        val letterBox = lettersList[wordIndexList.indexOf(i + 1)]
        hintScaleAnim(letterBox, alphabet)
    }

    /**
     * Pulses the box to 120% and back over 600 ms and plays its letter; HintScaleAnimListener
     * receives the sound's completion.
     */
    private fun hintScaleAnim(letterBox: AppCompatButton, alphabet: String) {
        word_card.bringToFront()

        // Add Heart Beat Animation

        val animatorSet = AnimatorSet()

        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f)
        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(letterBox, scaleX, scaleY)

        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 600

        animatorSet.play(scaleAnimator)
        animatorSet.start()

        playLetterSound(alphabet, HintScaleAnimListener(this))

    }

    /**
     * Ends a hint. Boxes the player had not placed return to their start and colours, placed boxes
     * go back to the wagons recorded in the models, and input is restored. The hint never changed
     * the models, so the board returns to its state from before the hint.
     */
    internal fun hintStep2() {

        // Reset all Hint Letter boxes to its initial position
        for (i in 0 until lettersList.size) {
            if (!(lettersList[i].tag as LetterModel).isAdjust) {
                resetHintLetters(lettersList[i])
            }
        }

        // Reset corretly placed letters to its boggy
        for (i in dabbasList.indices) {
            val dabba = dabbasList[i]
            val model = dabba.tag as DabaModel
            if (model.isFixed) {
                resetToFixedBoggy(dabba)
            }
        }

        hintEnabled = false

        // Reattach the touch listeners
        addTouchListeners()
    }

    private fun resetHintLetters(box: AppCompatButton?) {
        // Return the letter to its initial position
        val boxModel = box!!.tag as LetterModel

        // Return the letter to old place
        letterHintPositionAnim(box, boxModel.initX, boxModel.initY)

        box.setTextColor(colorsList[word.indexOf(boxModel.letter!!)])
        box.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
    }

    /**
     * model.letterBox is the view the player placed; the hint may have moved it, so it is sent
     * back to this wagon's corner.
     */
    private fun resetToFixedBoggy(boggy: AspectRatioImageView) {
        val model = boggy.tag as DabaModel
        val box = model.letterBox
        // Return the letter to old place

        // Get Correct cx, cy location
        val cX = train_container.left + boggy.x
        val cY = train_container.top + boggy.y
        letterHintPositionAnim(box, cX, cY)
    }





    /**
     * Round state held in the companion rather than the instance, so its non-private members are
     * reachable from other classes in the module. onDestroy resets most of it to these defaults.
     */
    companion object {
        // Levels
        const val EASY = 1
        const val MEDIUM = 2
        const val HARD = 3

        /**
         * Position in allWordsList of the current word, used for its picture and sound.
         */
        internal var index: Int = 0
        var totalBoxes: Int = 3
        /**
         * Cursor into wordsList, which is also the number of words solved on the current level.
         */
        var correctAnsCount: Int =
            0
        private var isPlayEnded = false
        private var trainDeparting = false
        private var trainArriving = false
        internal var isPurchased = false
        internal var shouldShowAds = false
        /**
         * True when the next ad turn belongs to the rewarded video rather than the interstitial.
         */
        private var shouldShowVideo: Boolean = false
        internal var shouldShowInApp = false
        private var hintEnabled = false
        private var firstAttempt = true
        /**
         * Word position currently being hinted; runHint starts it at 0.
         */
        internal var hintIndex: Int = 0
        private var hintUsed = false
        internal var isVideoRewarded = false
        /**
         * Number of wagons currently holding a letter; the word is checked when this reaches
         * totalBoxes.
         */
        var matchedBoxes: Int = 0

        /**
         * One-based level. Menu positions are this minus one, and the coin cost and reward scale
         * with it.
         */
        @Levels
        var level: Int =
            EASY
    }

}
