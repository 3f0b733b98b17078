/*
 * Shows a full-screen imitation of an incoming phone call, built from what CallSettings holds:
 * caller name and number, ringtone, recorded audio path, vibration and screen style. onCreate
 * starts the ringtone and an optional looping vibration and stores a CallRecord. Then it either
 * opens CallAttendFragment at once, when the launching intent has extras, or inflates one of seven
 * styled ringing layouts whose controls lead to answerCall or declineCall. answerCall stops the
 * ringing and covers the screen with the attend fragment; declineCall releases audio and finishes.
 * The mediaPlayer field is shared by playRingtone and releasePlayer, and onDestroy cleans up
 * audio, vibration and MyService.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.CalmeZo.PrankCall.CallerID.CallHistoryDB.InitDB
import com.CalmeZo.PrankCall.CallerID.R
import com.CalmeZo.PrankCall.CallerID.utils.MyService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mikhaellopez.circularimageview.CircularImageView
import com.skyfishjy.library.RippleBackground

import app.ui.call.CallAttendFragment

import models.CallRecord
import utils.AdSuppressFlags
import utils.CallSettings
import utils.SlideTouchListener

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.wasabeef.glide.transformations.BlurTransformation

class FakeCallIncomingScreen : AppCompatActivity() {
    /**
     * Set in onCreate and nullable, so every cancel call is null-safe. answerCall and the
     * screenNum 0 path cancel it only when vibration is enabled, which is the only case where
     * onCreate started it.
     */
    private var vibrator: Vibrator? = null
    /**
     * Filled from callSettings.getAudioPath() in onCreate, not from the ringtone URI. answerCall
     * passes it to playRingtone, and it stays null until onCreate runs.
     */
    private var ringtonePath: String? = null
    /**
     * Assigned first thing in onCreate; answerCall and every layout branch read it, so nothing may
     * use it before onCreate.
     */
    private lateinit var callSettings: CallSettings
    /**
     * Loaded once in onCreate and started on the bouncing icon or slide button of the styles that
     * have one.
     */
    private var bounceAnimation: Animation? = null
    /**
     * Holds the player most recently built by playRingtone. releasePlayer stops it and sets it
     * back to null, and its being non-null is what tells releasePlayer to restore the audio mode.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var database: InitDB
    /**
     * Maps view ids to views found by findViewCached. Entries are never removed, so each id keeps
     * the first view found for it.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Copied from CallSettings in onCreate and shown in every layout branch; empty until then.
     */
    private var callerName: String = ""
    private var callerNumber: String = ""

    // Hide Statusbar and Naviagation Bar
    private fun hideSystemUi() {
        // This assignment replaces the whole visibility value rather than adding to it. Because
        // onCreate calls it after configureWindowFlags, it also sets again the two layout flags
        // that configureWindowFlags set. With IMMERSIVE, the hidden bars come back only when the
        // user swipes in from an edge.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }



    /**
     * Walks the running-service list, with no cap on its length, and compares each entry's class
     * name with MyService. Any exception is printed and the method answers false, so
     * stopCallService then does nothing.
     */
    private fun isServiceRunning(): Boolean {
        try {
            val manager: ActivityManager =
                this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (MyService::class.java.name == service.service.className) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }




    /**
     * All the answer/decline wrappers hand off to answerCall/declineCall, which also work without
     * a ringtone.
     */
    private fun answerCallScreenOne(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        ring.answerCall(mRingtone)
    }

    /**
     * Any exception from declineCall is swallowed here. If finish() is never reached, the screen
     * stays open.
     */
    private fun declineCallScreenOne(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
       try{ring.declineCall(mRingtone)}catch (_:Exception){}
    }


    private fun answerCallScreenSix(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        ring.answerCall(mRingtone)
    }

    private fun declineCallScreenSix(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
      try {  ring.declineCall(mRingtone)}catch (_:Exception){}
    }


    private fun answerCallScreenTwo(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        try {
        ring.answerCall(mRingtone)
    }catch (_:Exception){}}

    /**
     * Unlike the other decline wrappers, this one lets an exception from declineCall propagate
     * into the click handler.
     */
    private fun declineCallScreenTwo(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        ring.declineCall(mRingtone)
    }



    private fun answerCallScreenThree(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        try {
        ring.answerCall(mRingtone)
    }catch (_:Exception){}}

    private fun answerCallScreenThreeAlt(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        try {
        ring.answerCall(mRingtone)
    }catch (_:Exception){}}


    private fun answerCallScreenFour(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        try {
        ring.answerCall(mRingtone)
    }catch (_:Exception){}}

    private fun declineCallScreenFour(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
      try {  ring.declineCall(mRingtone)}catch (_:Exception){}
    }


    private fun answerCallScreenFive(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
        try {
        ring.answerCall(mRingtone)
    }catch (_:Exception){}}

    private fun declineCallScreenFive(ring: FakeCallIncomingScreen, mRingtone: Ringtone?, view: View) {
     try {   ring.declineCall(mRingtone)}catch (_:Exception){}
    }




    /**
     * Read-modify-write on the window attributes. OR sets the bits and AND with the inverse clears
     * them. The reassignment is what makes the window apply the change. Example: flags 0b0110,
     * bits 0b0100 and on=false give 0b0010.
     */
    private fun setWindowFlag(bits: Int, on: Boolean) {
        val win = window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    /**
     * Below Lollipop, translucency comes from window flags. From Lollipop on, the
     * translucent-status flag is cleared and both bar colours are made transparent instead, so the
     * ringing layout shows through under the bars.
     */
    private fun configureWindowFlags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
        }



        // Lay the content out behind the system bars
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
    }






    /**
     * Returns the cached view if there is one. Otherwise it looks the id up in the current content
     * view and caches a non-null result; a null is not cached, so a later call tries again.
     * Callers cast the result with `as`, so any id they ask for must exist in the layout that was
     * set, or the cast throws.
     */
    fun findViewCached(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    /**
     * Stops vibration and ringtone, reveals the attend layout and covers the content with
     * CallAttendFragment.
     */
    fun answerCall(mRingtone: Ringtone?) {
        if (callSettings.isVibrationEnabled())
            vibrator?.cancel();
        mRingtone?.stop()
        (findViewCached(R.id.callAttendLayout) as RelativeLayout).visibility = View.VISIBLE
        // The `!!` throws if no screen style is stored. The fragment goes into the root content
        // container, so it covers whichever ringing layout was inflated.
        replaceFragment(
            CallAttendFragment.newInstance(callSettings.getScreenStyle()!!)
        )
        // Passing false plays the recording on the voice-call stream with the speakerphone off.
        if (callSettings.isAudioEnabled()) playRingtone(ringtonePath, false);
    }

    /**
     * finish() is outside the try, so the activity closes even when releasing the player or
     * stopping the ringtone throws. onDestroy then runs its own cleanup as well.
     */
    fun declineCall(mRingtone: Ringtone?) {
        try {
            releasePlayer()
            mRingtone?.stop()
        }
        catch(_:Exception){}
        finish()
    }

    /**
     * Gives the audio path read from settings; null until onCreate has run.
     */
    fun getRingtonePath(): String? {
        return ringtonePath
    }

    /**
     * Builds the android.resource URI string for a resource id: the scheme, then the package, type
     * and entry names. For R.drawable.img the string ends in "/drawable/img". onCreate compares
     * the stored caller image with this string by plain equality, so a stored default must be in
     * exactly this form to count as the default.
     */
    fun getResourceUri(context: Context, resId: Int): String {
        val resources = context.resources
        return Uri.parse(
            (ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + resources.getResourcePackageName(resId)
                    + '/' + resources.getResourceTypeName(resId)
                    + '/' + resources.getResourceEntryName(resId))
        ).toString()
    }

    /**
     * Swaps whatever sits in android.R.id.content for the given fragment. commit() only schedules
     * the transaction, so the fragment appears after the current code returns. As with any
     * commit(), calling it after the state has been saved throws IllegalStateException.
     */
    protected fun replaceFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(android.R.id.content, fragment)
        transaction.commit()
    }

    /**
     * Creates a new player for the file at mAudioPath and starts it at once. isSpeaker picks
     * between the music output and the voice-call stream.
     */
    fun playRingtone(mAudioPath: String?, isSpeaker: Boolean) {
        val mAudioManager = this.getSystemService(AUDIO_SERVICE) as AudioManager
        // Set before either branch; the voice-call branch then switches the mode again to
        // MODE_IN_CALL.
        mAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        val mAudioPlayer = MediaPlayer()
        try {
            mAudioPlayer.setDataSource(mAudioPath)
            if (isSpeaker) {
                Log.d("mAudioManagerasd", "startPlaying:         $isSpeaker")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    mAudioPlayer.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                } else {
                    mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                }
                if (mAudioPlayer.isPlaying) {
                    mAudioPlayer.stop()
                    mAudioPlayer.reset()
                }
                // prepare() is synchronous, so the caller's thread waits until the file is ready
                // to play.
                mAudioPlayer.prepare()
                mAudioPlayer.start()
            } else {
                Log.d("mAudioManagerasd", "startPlaying222222:         $isSpeaker")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    mAudioPlayer.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                            .build()
                    )
                    // On this branch the mode and speakerphone settings are applied after the
                    // attributes and before prepare(), so playback starts already routed as a
                    // call.
                    mAudioManager.mode = AudioManager.MODE_IN_CALL
                    mAudioManager.isSpeakerphoneOn = false
                } else {
                    mAudioManager.mode = AudioManager.MODE_IN_CALL
                    mAudioPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
                }
                mAudioPlayer.prepare()
                mAudioPlayer.start()

            }
        } catch (e: IOException) {
            // Only IOException is caught here. The player is still stored below, so releasePlayer
            // can release it and reset the audio mode even when preparation failed.
            Log.e("Loagasd", "prepare() failed")
        }
        // Replaces the field with the new player each time this is called.
        mediaPlayer = mAudioPlayer
    }

    /**
     * Null-safe, and clears the field, so repeated calls (declineCall, then onDestroy) do nothing
     * the second time. Releasing a player that playRingtone set up also puts the audio mode back
     * to normal.
     */
    fun releasePlayer() {
        if (mediaPlayer != null) (getSystemService(AUDIO_SERVICE) as AudioManager).mode = AudioManager.MODE_NORMAL
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Both branches act only when isServiceRunning finds MyService. On API 26 and later, the "Turn
     * Off" action is delivered through startService for MyService to handle; earlier versions call
     * stopService directly. Any exception, such as the IllegalStateException that startService can
     * throw while the app is in the background on newer versions, is only printed.
     */
    fun stopCallService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isServiceRunning()) {
                    val stopIntent = Intent(this, MyService::class.java)
                    stopIntent.action = "Turn Off"
                    startService(stopIntent)
                }
            } else {
                if (isServiceRunning()) {
                    val intent = Intent(this, MyService::class.java)
                    stopService(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace() }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Lets the call screen appear over the lock screen, dismiss the keyguard, wake the display
        // and keep it on while this window is showing.
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

    }

    // Back is ignored while the call screen is shown
    override fun onBackPressed() {
    }

    /**
     * The order of the steps matters. Settings come first, because the caller fields, ringtone,
     * audio path and style are all read from them. configureWindowFlags runs before hideSystemUi,
     * which overwrites its visibility flags. The ringtone and vibration start before any layout is
     * chosen, so they run on every launch path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce)
        callSettings = CallSettings(this)
        database = InitDB.getInstance(this)
        callerName = callSettings.getCallerName().toString()
        callerNumber = callSettings.getCallerNumber().toString()
        // Set to false on every launch; most style branches below set it to false again.
        AdSuppressFlags.enabled = false
        vibrator=(getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        configureWindowFlags()
        hideSystemUi()
        // getRingtone can return null, so play() and every later stop() are called through `?.`.
        var mRingtone: Ringtone? = RingtoneManager.getRingtone(
            applicationContext,
            Uri.parse(callSettings.getRingtoneUri())
        )
        // A failure to play is swallowed so that the rest of the setup still runs.
        try {
            mRingtone?.play()
        }
        catch(_:Exception){}
            // Produces the day, the full English month name (Locale.US keeps it English) and the
            // year, then four spaces and 12-hour time with no AM/PM marker.
            var dateFormat = SimpleDateFormat("dd MMMM yyyy    hh:mm:ss", Locale.US)
        val date = dateFormat.format(Date())
            val callRecord = CallRecord()
            callRecord.callerName=callerName
            callRecord.callerNumber=callerNumber
            callRecord.callTime= date
            // A record is inserted on every launch, before the user answers or declines; nothing
            // is written if getCallDao() returns null.
            database.getCallDao()?.insert(callRecord)
        ringtonePath=callSettings.getAudioPath()

        if (callSettings.isVibrationEnabled()) {
            // Waveform timings alternate off and on times, starting with off. With repeat index 0,
            // this is no delay, 1000 ms on, then 1000 ms off, looped from the start until cancel()
            // is called in answerCall or onDestroy.
            var pattern: LongArray = longArrayOf(0, 1000, 1000)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0));
            } else {
                vibrator?.vibrate(pattern, 0);
            }
        }

        // Any extras at all choose this path instead of the styled layouts. screenNum defaults to
        // 5 when it is absent, and only 0 has a branch, so other values set no content view.
        if(intent.extras!=null) {
            var screenNumber=intent.getIntExtra("screenNum",5)
            when(screenNumber)
            {
                0->{
                    // Goes straight to the attend fragment. Unlike answerCall, it neither reveals
                    // callAttendLayout nor plays the recorded audio.
                    try {mRingtone?.stop()}catch (_:Exception){}
                    if (callSettings.isVibrationEnabled())
                        vibrator?.cancel();
                    replaceFragment(
                        CallAttendFragment.newInstance(callSettings.getScreenStyle()!!)
                    )
                }
            }
        }

        else {
            // Each branch calls setContentView before its first findViewCached, because lookups
            // search the current content view. Any style outside 0 to 6 returns without setting a
            // layout.
            when (callSettings.getScreenStyle()) {
                0 -> {
                    setContentView(R.layout.activity_call_screen_one)
                    (findViewCached(R.id.screenOneBounceIcon) as ImageView).startAnimation(bounceAnimation)
                    (findViewCached(R.id.screenOneAnswerButton) as ImageView).setOnClickListener {

                        answerCallScreenOne(this, mRingtone, it)
                    }
                    (findViewCached(R.id.screenOneCallerName) as TextView).text = callerName
                    (findViewCached(R.id.screenOneCallerNumber) as TextView).text = callerNumber
                    // A custom caller image is shown only when it differs from the default
                    // drawable's URI; otherwise the layout's own image view is left as it is.
                    if (callSettings.getCallerImage() != getResourceUri(this, R.drawable.img)) {
                        (findViewCached(R.id.screenOneCallerImage) as ImageView).visibility = View.VISIBLE
                        Glide.with(this).load(callSettings.getCallerImage())
                            .into(findViewCached(R.id.screenOneCallerImage) as ImageView)
                    }
                    (findViewCached(R.id.screenOneDeclineButton) as ImageView).setOnClickListener {

                        declineCallScreenOne(this, mRingtone, it)

                    }
                }
                1 -> {
                    setContentView(R.layout.activity_call_screen_two)
                    AdSuppressFlags.enabled = false
                    // The caller image, blurred with BlurTransformation at radius 22, becomes the
                    // full-screen background.
                    Glide.with(this).load(callSettings.getCallerImage()).apply(
                        RequestOptions.bitmapTransform(
                            BlurTransformation(
                                22
                            )
                        )
                    ).into(findViewCached(R.id.screenTwoBackground) as ImageView)
                    // These ripple views are looked up directly rather than through the cache, and
                    // both animations start as soon as the layout is set.
                    val rippleBackground = findViewById<RippleBackground>(R.id.rip1)
                    val rippleBackground2 = findViewById<RippleBackground>(R.id.rip2)
                    rippleBackground.startRippleAnimation()
                    rippleBackground2.startRippleAnimation()
                    (findViewCached(R.id.screenTwoAnswerButton) as ImageView).setOnClickListener {

                        answerCallScreenTwo(this, mRingtone, it)
                    }
                    (findViewCached(R.id.screenTwoCallerName) as TextView).text = callerName
                    (findViewCached(R.id.screenTwoCallerNumber) as TextView).text = callerNumber
                    if (callSettings.getCallerImage() != getResourceUri(this, R.drawable.img)) {

                        Glide.with(this).load(callSettings.getCallerImage())
                            .into(findViewCached(R.id.screenTwoCallerImage) as ImageView)
                    }
                    (findViewCached(R.id.screenTwoDeclineButton) as ImageView).setOnClickListener {

                        declineCallScreenTwo(this, mRingtone, it)

                    }
                }
                2 -> {
                    AdSuppressFlags.enabled = false
                    setContentView(R.layout.activity_call_screen_three_ii)
                    // The caller image is loaded here whether or not it is the default; the check
                    // further down only decides whether it is loaded a second time.
                    Glide.with(this).load(callSettings.getCallerImage())
                        .into(findViewCached(R.id.screenThreeAltCallerImage) as CircularImageView)
                    (findViewCached(R.id.screenThreeAltSlideButton) as ImageView).startAnimation(bounceAnimation)
                    try {
                        (findViewCached(R.id.screenThreeAltSlideButton) as ImageView).setOnTouchListener(

                            object : SlideTouchListener(this) {
                                override fun onDecline() {
                                    try {
                                        this@FakeCallIncomingScreen.declineCall(mRingtone)
                                    } catch (_: Exception) {
                                    }
                                    super.onDecline()
                                }

                                override fun onAnswer() {


                                    this@FakeCallIncomingScreen.answerCall(mRingtone)
                                    super.onAnswer()
                                }
                            }
                        )
                    } catch (_: Exception) {
                    }

                    (findViewCached(R.id.screenThreeAltSlideButton) as ImageView).setOnClickListener {

                        answerCallScreenThree(this, mRingtone, it)
                    }
                    (findViewCached(R.id.screenThreeAltCallerText) as TextView).text =
                        callerName
                    (findViewCached(R.id.screenThreeAltCallerText) as TextView).text =
                        callerName + "\n" + callerNumber

                    if (callSettings.getCallerImage() == getResourceUri(
                            this,
                            R.drawable.img
                        )
                    ) {
                        // This return only skips the second image load, because nothing else in
                        // onCreate follows the when.
                        return
                    }
                    Glide.with(this).load(callSettings.getCallerImage())
                        .into(findViewCached(R.id.screenThreeAltCallerImage) as CircularImageView)
                }
                3 -> {
                    AdSuppressFlags.enabled = false
                    setContentView(R.layout.activity_call_screen_three)
                    Glide.with(this).load(callSettings.getCallerImage())
                        .into(findViewCached(R.id.screenThreeCallerImage) as CircularImageView)
                    (findViewCached(R.id.screenThreeSlideButton) as ImageView).startAnimation(bounceAnimation)
                    try {
                        (findViewCached(R.id.screenThreeSlideButton) as ImageView).setOnTouchListener(

                            object : SlideTouchListener(this) {
                                override fun onDecline() {
                                    try {
                                        this@FakeCallIncomingScreen.declineCall(mRingtone)
                                    } catch (_: Exception) {
                                    }
                                    super.onDecline()
                                }

                                override fun onAnswer() {
                                    try {
                                        this@FakeCallIncomingScreen.answerCall(mRingtone)
                                    } catch (_: Exception) {
                                    }
                                    super.onAnswer()
                                }
                            }
                        )
                    } catch (_: Exception) {
                    }
                    (findViewCached(R.id.screenThreeSlideButton) as ImageView).setOnClickListener {

                        answerCallScreenThreeAlt(this, mRingtone, it)
                    }
                    (findViewCached(R.id.screenThreeCallerName) as TextView).text =
                        callerName
                    (findViewCached(R.id.screenThreeCallerNumber) as TextView).text =
                        callerNumber
                    if (callSettings.getCallerImage() == getResourceUri(
                            this,
                            R.drawable.img
                        )
                    ) {
                        // As in style 2, returning here only skips the repeated image load.
                        return
                    }
                    Glide.with(this).load(callSettings.getCallerImage())
                        .into(findViewCached(R.id.screenThreeCallerImage) as CircularImageView)
                }
                4 -> {
                    setContentView(R.layout.activity_call_screen_four)
                    AdSuppressFlags.enabled = false
                    // The image is loaded unconditionally first, then loaded again below only when
                    // it is not the default.
                    Glide.with(this).load(callSettings.getCallerImage())
                        .into(findViewCached(R.id.screenFourCallerImage) as CircularImageView)

                    (findViewCached(R.id.screenFourAnswerButton) as ImageView).setOnClickListener {

                        answerCallScreenFour(this, mRingtone, it)

                    }
                    (findViewCached(R.id.screenFourCallerName) as TextView).text = callerName
                    (findViewCached(R.id.screenFourCallerNumber) as TextView).text = callerNumber
                    if (callSettings.getCallerImage() != getResourceUri(this, R.drawable.img)  ) {
                        Glide.with(this).load(callSettings.getCallerImage())
                            .into(findViewCached(R.id.screenFourCallerImage) as CircularImageView)

                    }
                    (findViewCached(R.id.screenFourDeclineButton) as ImageView).setOnClickListener {

                        declineCallScreenFour(this, mRingtone, it)
                    }
                }
                5 -> {
                    AdSuppressFlags.enabled = false
                    setContentView(R.layout.activity_call_screen_five)
                    Glide.with(this).load(callSettings.getCallerImage())
                        .into(findViewCached(R.id.screenFiveCallerImage) as CircularImageView)
                    // These ripple ids belong to the style-five layout, and both animations start
                    // once it is set.
                    val rippleBackground = findViewById<RippleBackground>(R.id.rip61)
                    val rippleBackground2 = findViewById<RippleBackground>(R.id.rip62)
                    rippleBackground.startRippleAnimation()
                    rippleBackground2.startRippleAnimation()
                    (findViewCached(R.id.screenFiveAnswerButton) as ImageView).setOnClickListener {

                        answerCallScreenFive(this, mRingtone, it)

                    }
                    (findViewCached(R.id.screenFiveCallerName) as TextView).text = callerName
                    (findViewCached(R.id.screenFiveCallerNumber) as TextView).text = callerNumber
                    if (callSettings.getCallerImage() != getResourceUri(this, R.drawable.img)) {

                        Glide.with(this).load(callSettings.getCallerImage())
                            .into(findViewCached(R.id.screenFiveCallerImage) as CircularImageView)
                    }
                    (findViewCached(R.id.screenFiveDeclineButton) as ImageView).setOnClickListener {

                        declineCallScreenFive(this, mRingtone, it)

                    }
                }
                6 -> {
                    AdSuppressFlags.enabled = false
                    setContentView(R.layout.activity_call_screen_six)
                    Glide.with(this).load(callSettings.getCallerImage())
                        .into(findViewCached(R.id.screenSixCallerImage) as CircularImageView)
                    // These ripple ids belong to the style-six layout.
                    val rippleBackground = findViewById<RippleBackground>(R.id.rip71)
                    val rippleBackground2 = findViewById<RippleBackground>(R.id.rip72)
                    rippleBackground.startRippleAnimation()
                    rippleBackground2.startRippleAnimation()
                    (findViewCached(R.id.screenSixAnswerButton) as ImageView).setOnClickListener {

                        answerCallScreenSix(this, mRingtone, it)

                    }
                    (findViewCached(R.id.screenSixCallerName) as TextView).text = callerName
                    (findViewCached(R.id.screenSixCallerNumber) as TextView).text = callerNumber
                    if (callSettings.getCallerImage() != getResourceUri(this, R.drawable.img)) {

                        Glide.with(this).load(callSettings.getCallerImage())
                            .into(findViewCached(R.id.screenSixCallerImage) as CircularImageView)
                    }
                    (findViewCached(R.id.screenSixDeclineButton) as ImageView).setOnClickListener {

                        declineCallScreenSix(this, mRingtone, it)

                    }
                }
                else -> {
                    return
                }
            }

        }
    }

    /**
     * Runs on every destroy, including the finish() from declineCall, so audio and vibration are
     * always stopped and the call service always asked to stop.
     */
    override fun onDestroy() {
        releasePlayer()
        vibrator?.cancel()
        stopCallService()
        super.onDestroy()
    }
}
