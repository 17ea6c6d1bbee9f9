/*
 * Runs a start screen with a train on it. Tapping start disables both buttons and animates the
 * title, the clouds and the more-apps button off screen. At the same time the engine drives off to
 * the right, puffing smoke, and when it leaves, WordsTrainPlay is launched for a result. A
 * RESULT_OK return runs the same scene in reverse, and the buttons come back only when the engine
 * has arrived. The companion flags trainArriving and trainDeparting gate the back button.
 * smokeHandler carries the repeating smoke runnables, and they run until
 * removeCallbacksAndMessages clears them. onCreate also fetches ad timing settings, sets up the
 * rate dialog and subscribes to purchase events.
 */
package com.alvilix.androidarwt

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.blankj.utilcode.util.ScreenUtils
import com.ilmasoft.aspectratioimageview.AspectRatioImageView
import com.khalid.captchadialog.CaptchaDialog
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.models.AdsTimeModel
import com.alvilix.moreapps.MoreApps
import com.alvilix.moreapps.utils.MyHttpClient
import com.alvilix.utils.AdTimer
import com.alvilix.utils.GameAssets
import com.alvilix.utils.LocaleManager
import com.alvilix.utils.MediaPlayerManager
import com.alvilix.utils.MyDialogManager
import com.alvilix.utils.MyUtils
import com.alvilix.utils.Network
import com.alvilix.utils.SettingsManager
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.vorlonsoft.android.rate.AppRate
import com.vorlonsoft.android.rate.DialogManager
import com.vorlonsoft.android.rate.DialogOptions
import com.vorlonsoft.android.rate.StoreOptions
import com.vorlonsoft.android.rate.OnClickButtonListener

import cz.msebera.android.httpclient.Header

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.doAsync

/**
 * Acts as the click listener for the two buttons wired in registerListeners.
 */
class WordsTrain : BaseActivity(), View.OnClickListener {

    lateinit var mSettingsManager: SettingsManager
    lateinit var gameAssets: GameAssets
    /**
     * Holds the RxBus subscription from listenEvents so that onDestroy can dispose of it.
     */
    private lateinit var disposables: CompositeDisposable

    /**
     * Both sizes are read once in onCreate; screenHeight sets how far each smoke puff rises.
     */
    var screenHeight: Int = 0
    var screenWidth: Int = 0

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity. Both smoke
     * loops repost onto it, so one removeCallbacksAndMessages(null) call stops every pending puff.
     */
    private var smokeHandler: Handler = Handler()
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private val TIME_DELAY: Int = 1000

    /**
     * Time in milliseconds of the last back press that was not ignored.
     */
    private var back_pressed: Long = 0

    /**
     * These live in the companion object, so they are shared by every instance and outlive a
     * single activity, which is why onDestroy resets them.
     */
    companion object {
        private var trainArriving = false
        private var trainDeparting = false
    }

    /**
     * Compared against requestCode in onActivityResult to recognise the return from
     * WordsTrainPlay.
     */
    private var REQUEST_CODE = 99


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.start_button -> {
                disappearScene()
            }
            R.id.more_apps -> {
                // When captchaMatched is called, the callback opens MoreApps, limited to this
                // package, with the langCode extra set to "ar".
                val dialog = CaptchaDialog(this, object : CaptchaDialog.CapchaDialogInterface {
                    override fun captchaMatched(matched: Boolean) {
                        val intent = Intent(this@WordsTrain, MoreApps::class.java)
                        intent.setPackage(packageName)
                        intent.putExtra("langCode", "ar")
                        startActivity(intent)
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * The buttons are disabled first so that a second tap cannot restart the animations. The other
     * calls all start at once, and only trainAnim's end listener moves on to the play screen.
     */
    fun disappearScene(){

        disableButton()
        titleDisappearAnim()
        moreAppsDisappear()
        cloudDisappear()
        cloudDisappear2()
        trainAnim()
        engineSmoke()
    }

    /**
     * Mirrors disappearScene. The buttons are not enabled here; trainAppearAnim re-enables them
     * when the engine's arrival animation ends.
     */
    fun appearScene(){
        trainArriving = true
        titleAppearAnim()
        moreAppsAppear()
        cloudAppear()
        cloudAppear2()
        trainAppearAnim()
        engineArrivalSmoke()
        playArrivalSound()
    }



    /**
     * setContentView has to come before registerListeners and the later calls, because they all
     * depend on findViewById finding the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // gameAssets is assigned on a background thread, so it may still be uninitialized right
        // after onCreate returns.
        doAsync {
            gameAssets = GameAssets(this@WordsTrain)
        }
        mSettingsManager = SettingsManager(this)
        disposables = CompositeDisposable()
        screenHeight = ScreenUtils.getScreenHeight()
        screenWidth = ScreenUtils.getScreenWidth()
        setContentView(R.layout.activity_words_train)
        registerListeners()
        showRateUsDialog()
        listenEvents()

        //get ads timer
        getAdsTime()
    }

    //update ads timer
    fun getAdsTime() {
        // With no network the request is skipped and the ad timer is left with whatever values it
        // already had.
        if (!Network.isAvailable(this))
            return

        val params = RequestParams()
        val url = getString(R.string.ads_timer_url)
        var modelList: List<AdsTimeModel>? = null
        MyHttpClient.get(this, url, params, object : AsyncHttpResponseHandler() {

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                Log.e("Response", "${responseBody} $error")
            }

            // The body is decoded as UTF-8 and parsed, and only the first model in the list is
            // applied. A null body, a parse error or a null delay inside doAction throws, lands in
            // the catch below and is only printed.
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                try {
                    modelList = AdsTimeModel.parseJson(String(responseBody!!, Charsets.UTF_8))

                    if (modelList!!.isNotEmpty())
                        doAction(modelList?.get(0))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * The three setters run in this order: fail delay, first-ad delay, then repeat delay. Each
     * `!!` throws NullPointerException if the model or that field is null, and none of the setters
     * after it runs.
     */
    fun doAction(adsTimeModel: AdsTimeModel?) {
        val adTimer: AdTimer = AdTimer(this)
        adTimer.setFailTime(adsTimeModel?.interstitialFailedDelay!!)//In case of failure
        adTimer.setInitialTime(adsTimeModel.interstitialFirstAdDelay!!)
        adTimer.setSecondaryTime(adsTimeModel.interstitialAdDelay!!)
    }

    private fun listenEvents() {

        // Every AppPurchaseEvent posted on RxBus is forwarded to purchaseEvent with its name.
        val disposable = RxBus.listen(RxEvent.AppPurchaseEvent::class.java).subscribe { purchaseEvent(it.name) }

        disposables.add(disposable)
    }

    private fun purchaseEvent(app: String){
    }

    fun registerListeners(){
        findViewById<AppCompatImageButton>(R.id.start_button).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.more_apps).setOnClickListener(this)
    }

    fun showRateUsDialog(){
        // The thresholds are three install days, ten launches and a remind interval of three, with
        // a later button. A custom factory makes the dialog use MyDialogManager. monitor() is
        // called before showRateDialogIfMeetsConditions so that this launch is counted before the
        // conditions are checked.
        AppRate.with(this)
                .setThemeResId(R.style.AlertDialogTheme)
                .setInstallDays(3.toByte())
                .setLaunchTimes(10.toByte())
                .setRemindInterval(3.toByte())
                .setShowLaterButton(true)
                .setDebug(false)
                .setDialogManagerFactory(object : DialogManager.Factory {
                    override fun clearDialogManager() {}
                    override fun createDialogManager(context: Context, dialogOptions: DialogOptions, storeOptions: StoreOptions): DialogManager =
                            MyDialogManager(context, dialogOptions, storeOptions)
                })
                .setOnClickButtonListener(object : OnClickButtonListener {
                    // `which` arrives as a Byte and is widened to Int to compare with
                    // DialogInterface.BUTTON_POSITIVE.
                    override fun onClickButton(which: Byte) {
                        // Only the positive ("rate now") button opens the store page.
                        if(which.toInt() == DialogInterface.BUTTON_POSITIVE){
                            MyUtils.openMarket(this@WordsTrain, packageName)
                        }
                    }
                })
                .monitor()

        AppRate.showRateDialogIfMeetsConditions(this)
    }

    fun titleDisappearAnim(){
        // With a single value, the animator starts from the view's current translationY. The title
        // slides up by its own height while it fades; for example, a 200 px tall container ends at
        // translationY -200.
        val translateY = PropertyValuesHolder.ofFloat("translationY", -findViewById<ConstraintLayout>(R.id.title_container).height.toFloat())
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.title_container), translateY, alpha)
        animator.interpolator = FastOutSlowInInterpolator()
        animator.duration = 2000
        animator.start()
    }

    fun moreAppsDisappear(){
        val moreAppsButton: AppCompatImageButton = findViewById(R.id.more_apps)
        val layoutParams: ConstraintLayout.LayoutParams = moreAppsButton.layoutParams as ConstraintLayout.LayoutParams
        // The button shifts right by its right margin plus its width, which puts it past the right
        // edge. For example, a 16 px margin and a 48 px width give translationX 64.
        val translateX = PropertyValuesHolder.ofFloat("translationX", layoutParams.rightMargin.toFloat() + findViewById<AppCompatImageButton>(R.id.more_apps).width)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageButton>(R.id.more_apps), translateX, alpha)
        animator.interpolator = FastOutSlowInInterpolator()
        animator.duration = 2000
        animator.start()
    }

    fun moreAppsAppear(){
        // The single target 0f means the button animates from wherever moreAppsDisappear left it
        // back to its laid-out position.
        val translateX = PropertyValuesHolder.ofFloat("translationX", 0f)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageButton>(R.id.more_apps), translateX, alpha)
        animator.interpolator = AccelerateInterpolator()
        animator.duration = 2000
        animator.start()
    }

    fun cloudDisappear(){
        val cloudView: AspectRatioImageView = findViewById(R.id.cloud)
        val layoutParams: ConstraintLayout.LayoutParams = cloudView.layoutParams as ConstraintLayout.LayoutParams
        val animatorSet = AnimatorSet()
        // The first cloud moves left by its start margin plus its width, clearing the left edge.
        // Its alpha is not changed here.
        val anim1 = ObjectAnimator.ofFloat(findViewById<AspectRatioImageView>(R.id.cloud), "translationX", -(layoutParams.marginStart.toFloat() + findViewById<AspectRatioImageView>(R.id.cloud).width))
        animatorSet.play(anim1)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = 2000
        animatorSet.start()
    }

    fun cloudAppear(){
        val propertyValuesHolderCloudX = PropertyValuesHolder.ofFloat("translationX", 0f)
        val propertyValuesHolderCloudAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        // Alpha restarts at 0, so the cloud snaps invisible and then fades in.
        // OvershootInterpolator carries translationX past 0 before it settles back.
        val cloudAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AspectRatioImageView>(R.id.cloud), propertyValuesHolderCloudAlpha, propertyValuesHolderCloudX)
        cloudAnimator.interpolator = OvershootInterpolator()
        cloudAnimator.duration = 2000
        cloudAnimator.start()
    }

    fun cloudDisappear2(){
        val cloudView: AspectRatioImageView = findViewById(R.id.cloud2)
        val layoutParams: ConstraintLayout.LayoutParams = cloudView.layoutParams as ConstraintLayout.LayoutParams
        val animatorSet = AnimatorSet()
        // The second cloud goes the other way: right by its end margin plus its width, fading from
        // 1 through 0.5 to 0 over the same 2000 ms.
        val cloudXAnimator = ObjectAnimator.ofFloat(findViewById<AspectRatioImageView>(R.id.cloud2), "translationX", (layoutParams.marginEnd.toFloat() + findViewById<AspectRatioImageView>(R.id.cloud2).width))
        val cloudAlphaAnimator = ObjectAnimator.ofFloat(findViewById<AspectRatioImageView>(R.id.cloud2), "alpha", 1f, 0.5f, 0f)
        animatorSet.play(cloudXAnimator).with(cloudAlphaAnimator)
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.duration = 2000
        animatorSet.start()
    }

    fun cloudAppear2(){
        val propertyValuesHolderCloudX = PropertyValuesHolder.ofFloat("translationX", 0f)
        val propertyValuesHolderCloudAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val cloudAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AspectRatioImageView>(R.id.cloud2), propertyValuesHolderCloudAlpha, propertyValuesHolderCloudX)
        cloudAnimator.interpolator = OvershootInterpolator()
        cloudAnimator.duration = 2000
        cloudAnimator.start()
    }

    fun titleAppearAnim(){
        val translateY = PropertyValuesHolder.ofFloat("translationY", 0f)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.title_container), translateY, alpha)
        animator.interpolator = FastOutSlowInInterpolator()
        // Runs for twice the 2000 ms the other scene pieces use.
        animator.duration = 4000
        animator.start()
    }

    /**
     * Reposts itself every 400 ms and spawns one puff at the engine's right edge each time. It
     * keeps going until trainAppearAnim's end listener or onDestroy clears smokeHandler.
     */
    fun engineArrivalSmoke(){

        smokeHandler.postDelayed(object: Runnable{
            override fun run(){
                addArrivalCloud(findViewById<AspectRatioImageView>(R.id.train_engine).x + findViewById<AspectRatioImageView>(R.id.train_engine).width)
                engineArrivalSmoke()
            }
        }, 400)
    }

    fun disableButton(){
        findViewById<AppCompatImageButton>(R.id.start_button).isEnabled = false
        findViewById<AppCompatImageButton>(R.id.more_apps).isEnabled = false
    }

    fun enableButton(){
        findViewById<AppCompatImageButton>(R.id.start_button).isEnabled = true
        findViewById<AppCompatImageButton>(R.id.more_apps).isEnabled = true
    }

    /**
     * Same loop as engineArrivalSmoke but every 600 ms. trainAnim's end listener stops it.
     */
    fun engineSmoke(){

        smokeHandler.postDelayed(object: Runnable{
            override fun run(){
                addCloud(findViewById<AspectRatioImageView>(R.id.train_engine).x + findViewById<AspectRatioImageView>(R.id.train_engine).width)
                engineSmoke()
            }
        }, 600)
    }

    /**
     * Each call adds a new view to root_container.
     */
    fun addCloud(x: Float){

        val cloudView: AspectRatioImageView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // ConstraintSet keys its connections by view id, so the new puff needs a generated id
        // before it is connected.
        cloudView.id = View.generateViewId()
        findViewById<ConstraintLayout>(R.id.root_container).addView(cloudView)
        cloudView.alpha = 1f
        val set: ConstraintSet = ConstraintSet()
        // Cloning after addView captures the constraints of every current child, including the new
        // one, so applyTo keeps the constraints the other children already have.
        set.clone(findViewById<ConstraintLayout>(R.id.root_container))
        set.connect(cloudView.id, ConstraintSet.BOTTOM, findViewById<AspectRatioImageView>(R.id.train_engine).id, ConstraintSet.TOP)
        set.connect(cloudView.id, ConstraintSet.RIGHT, findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.LEFT)
        set.applyTo(findViewById<ConstraintLayout>(R.id.root_container))
        // Only departure puffs are given this elevation; arrival puffs keep the default.
        ViewCompat.setElevation(cloudView, resources.getDimension(R.dimen.grid_1))
        // Setting x after the constraints are applied moves the puff horizontally to the requested
        // position.
        cloudView.x = x
        cloudAnim(cloudView)
    }

    fun cloudAnim(cloudView: AspectRatioImageView){
        // The puff rises by a quarter of the screen height, using integer division. For example, a
        // screenHeight of 1920 gives translationY -480. Over the 1000 ms it also grows from 0.95
        // to 1.7 scale and fades from alpha 1 to 0.
        val translateY = PropertyValuesHolder.ofFloat("translationY", -(screenHeight/4).toFloat())
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)
        val fadeOut = PropertyValuesHolder.ofFloat("alpha", 0f)
        val animator1 = ObjectAnimator.ofPropertyValuesHolder(cloudView, translateY, scaleX, scaleY, fadeOut)
        animator1.duration = 1000
        // Uses the same CloudArrivalAnimListener class that cloudArrivalAnim attaches.
        animator1.addListener(CloudArrivalAnimListener(cloudView))
        animator1.start()
    }

    fun addArrivalCloud(x: Float){

        val cloudView: AspectRatioImageView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cloudView.id = View.generateViewId()
        findViewById<ConstraintLayout>(R.id.root_container).addView(cloudView)
        cloudView.alpha = 1f
        val set: ConstraintSet = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.root_container))
        set.connect(cloudView.id, ConstraintSet.BOTTOM, findViewById<AspectRatioImageView>(R.id.train_engine).id, ConstraintSet.TOP)
        set.connect(cloudView.id, ConstraintSet.RIGHT, findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.LEFT)
        set.applyTo(findViewById<ConstraintLayout>(R.id.root_container))
        // The puff is moved left by one percent of the engine width, truncated. A 300 px engine
        // gives 3 px; anything narrower than 100 px gives 0.
        cloudView.x = x - (findViewById<AspectRatioImageView>(R.id.train_engine).width.toDouble() * 0.01).toInt()
        cloudArrivalAnim(cloudView)
    }

    /**
     * Identical in values to cloudAnim and also attaches CloudArrivalAnimListener.
     */
    fun cloudArrivalAnim(cloudView: AspectRatioImageView){
        val translateY = PropertyValuesHolder.ofFloat("translationY", -(screenHeight/4).toFloat())
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)
        val fadeOut = PropertyValuesHolder.ofFloat("alpha", 0f)
        val animator1 = ObjectAnimator.ofPropertyValuesHolder(cloudView, translateY, scaleX, scaleY, fadeOut)
        animator1.duration = 1000
        animator1.addListener(CloudArrivalAnimListener(cloudView))
        animator1.start()
    }

    fun trainAnim(){
        // The flag is set before anything starts so that back presses are ignored for the whole
        // departure; startTrainPlay clears it again.
        trainDeparting = true
        // The completion listener passed here does nothing.
        playDepartureSound(MediaPlayer.OnCompletionListener {  })
        // The engine translates by the full screen width, so it ends up past the right edge.
        val translateX = PropertyValuesHolder.ofFloat("translationX", ScreenUtils.getScreenWidth().toFloat())
        val trainDepartureAnim = ObjectAnimator.ofPropertyValuesHolder(findViewById<AspectRatioImageView>(R.id.train_engine), translateX)
        trainDepartureAnim.interpolator = AccelerateInterpolator()
        trainDepartureAnim.duration = 4911
        trainDepartureAnim.start()
        // The listener is attached after start(), and onAnimationEnd still fires because the end
        // comes thousands of milliseconds later.
        trainDepartureAnim.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The departure smoke loop is stopped before the play screen launches, so no puffs
                // are added while it is showing.
                smokeHandler.removeCallbacksAndMessages(null)
                startTrainPlay()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
    }

    fun trainAppearAnim() {
        trainArriving = true
        // Setting x to minus the width moves the engine so its right edge sits at the screen's
        // left edge. The animation then brings translationX back to 0, its laid-out position.
        findViewById<AspectRatioImageView>(R.id.train_engine).x = -findViewById<AspectRatioImageView>(R.id.train_engine).width.toFloat()
        val translateX = PropertyValuesHolder.ofFloat("translationX", 0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AspectRatioImageView>(R.id.train_engine), translateX)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 5042
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // Clears the arrival flag, stops the arrival smoke loop and re-enables both buttons
            // that disappearScene disabled.
            override fun onAnimationEnd(animation: Animator?) {
                trainArriving = false
                smokeHandler.removeCallbacksAndMessages(null)
                enableButton()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
    }

    /**
     * The flags are static and survive this instance, so they are reset here; otherwise a new
     * instance would start with back presses blocked. Pending smoke runnables are removed so they
     * do not run after the activity is destroyed.
     */
    override fun onDestroy(){
        trainArriving = false
        trainDeparting = false
        smokeHandler.removeCallbacksAndMessages(null)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Back presses are ignored while the train is moving. Otherwise the second of two presses
     * within 1000 ms exits. For example, presses at 5000 and 5600 ms exit; a second press at 6200
     * ms shows the toast again and becomes the new reference time.
     */
    override fun onBackPressed() {
        if(!trainArriving && !trainDeparting){
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_SHORT).show()
            }
            back_pressed = System.currentTimeMillis()
        } }

    /**
     * Passes the current language to the play screen and uses a fade transition in place of the
     * default one.
     */
    fun startTrainPlay(){
        trainDeparting = false
        val intent: Intent = Intent(applicationContext, WordsTrainPlay::class.java)
        intent.putExtra("langCode", LocaleManager.getLanguage(this))
        startActivityForResult(intent, REQUEST_CODE)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onStop(){
        // Stops the shared player whenever this activity is no longer visible, including while
        // WordsTrainPlay covers it.
        MediaPlayerManager.getInstance().stop()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // appearScene runs only for RESULT_OK; any other result leaves the scene in its departed
        // state.
        if(requestCode == REQUEST_CODE){

            if(resultCode == RESULT_OK){
                appearScene()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun playDepartureSound(listener: MediaPlayer.OnCompletionListener){
        // Departure uses track 1 and arrival uses track 0. The volume is set after play starts,
        // and soundLevel is scaled by 0.01, so 75 becomes 0.75.
        MediaPlayerManager.getInstance().play(this, GameAssets.getTrainSound(1), listener)
        MediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel*0.01).toFloat())
    }

    fun playArrivalSound(){
        MediaPlayerManager.getInstance().play(this, GameAssets.getTrainSound(0))
        MediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel*0.01).toFloat())
    }
}
