/*
 * Robolectric tests of the incoming call screen. Each test rings with a stored caller and style,
 * then presses buttons or slides. It checks the views, the media player, the vibrator, the call
 * log and the History page. Setup stores one caller and one recording before each test. The
 * helpers ring and answered build a screen in a given style and answer on style 0.
 */
package com.CalmeZo.PrankCall.CallerID

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.ui.call.CallAttendFragment
import com.CalmeZo.PrankCall.CallerID.CallHistoryDB.InitDB
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallIncomingScreen
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.StartMainActivity
import utils.SlideTouchListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import utils.CallSettings

@RunWith(RobolectricTestRunner::class)
class CallScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = CallSettings(app)
    /**
     * Only a path: nothing is read from disk, because the shadow player is given media info for
     * any source.
     */
    private val voice = "/sdcard/Documents/FakeCallRecordings/hello.3gp"

    /**
     * Runs before each test, so every ring shows this caller and plays this recording when
     * answered.
     */
    @Before
    fun caller() {
        settings.setName("Mom")
        settings.setNumber("555-0199")
        settings.setSelectedPath(voice)
        // every sound plays for a minute: the ringtone and the recording
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    /**
     * The style is stored before the activity is built, so the screen built next uses it.
     */
    private fun ring(style: Int): FakeCallIncomingScreen {
        settings.themeIndex = style
        return Robolectric.buildActivity(FakeCallIncomingScreen::class.java).setup().get()
    }

    /**
     * Reads the screen's private player field. Tests compare it across speaker changes and expect
     * it null after the call ends.
     */
    private fun FakeCallIncomingScreen.player(): MediaPlayer? = ReflectionHelpers.getField(this, "mediaPlayer")

    private fun text(activity: FakeCallIncomingScreen, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun everyStyleShowsTheCallerAndLogsOneCall() {
        // Name and number view pairs per style, in index order 0 to 6. Style 2 shows both in one
        // text view, so its id appears twice.
        val texts = listOf(
            R.id.screenOneCallerName to R.id.screenOneCallerNumber, R.id.screenTwoCallerName to R.id.screenTwoCallerNumber,
            R.id.screenThreeAltCallerText to R.id.screenThreeAltCallerText, R.id.screenThreeCallerName to R.id.screenThreeCallerNumber,
            R.id.screenFourCallerName to R.id.screenFourCallerNumber, R.id.screenFiveCallerName to R.id.screenFiveCallerNumber,
            R.id.screenSixCallerName to R.id.screenSixCallerNumber
        )
        // The count checks rely on the log growing by exactly one row per ring within this test.
        val dao = InitDB.getInstance(app).getCallDao()!!
        for ((style, ids) in texts.withIndex()) {
            val screen = ring(style)
            assertTrue(text(screen, ids.first).contains("Mom"))
            assertTrue(text(screen, ids.second).contains("555-0199"))
            // After style s has rung, s + 1 rows exist: style 0 gives 1, style 6 gives 7. The
            // newest row is first and carries the number.
            assertEquals(style + 1, dao.getAll().size)
            assertEquals("555-0199", dao.getAll().first().callerNumber)
        }
    }

    /**
     * Answers on style 0, then runs the main looper so work posted by the answer, such as showing
     * the call fragment, finishes before the checks.
     */
    private fun answered(): FakeCallIncomingScreen {
        val screen = ring(0)
        screen.findViewById<View>(R.id.screenOneAnswerButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun answeringShowsTheCallAndPlaysTheRecording() {
        val screen = answered()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.callAttendLayout).visibility)
        // Exactly one attend fragment must exist; single fails the test on zero or two.
        val call = screen.supportFragmentManager.fragments.filterIsInstance<CallAttendFragment>().single().requireView()
        assertEquals("Mom", call.findViewById<TextView>(R.id.callerName).text.toString())
        assertEquals("555-0199", call.findViewById<TextView>(R.id.callerNumber).text.toString())
        // Chronometer keeps its running flag private, so it is read by reflection.
        assertTrue(ReflectionHelpers.getField<Boolean>(call.findViewById<Chronometer>(R.id.callTimer), "mStarted"))
        // The player must be loaded from the selected recording's path.
        assertEquals(DataSource.toDataSource(voice), shadowOf(screen.player()).dataSource)
        assertTrue(screen.player()!!.isPlaying)
    }

    @Test
    fun speakerSwitchesThePlayerAndTheIcon() {
        val screen = answered()
        val call = screen.supportFragmentManager.fragments.filterIsInstance<CallAttendFragment>().single().requireView()
        // Kept so the test can show that switching to the speaker makes a new player rather than
        // changing this one.
        val earpiece = screen.player()
        call.findViewById<View>(R.id.speakerButton).performClick()
        val speaker = screen.player()!!
        assertNotSame(earpiece, speaker)
        assertTrue(speaker.isPlaying)
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.active_speaker_img, shadowOf(call.findViewById<ImageView>(R.id.speakerIcon).drawable).createdFromResId)
        // A second press switches back to the white icon while the recording still plays.
        call.findViewById<View>(R.id.speakerButton).performClick()
        assertTrue(screen.player()!!.isPlaying)
        assertEquals(R.drawable.white_speaker_img, shadowOf(call.findViewById<ImageView>(R.id.speakerIcon).drawable).createdFromResId)
    }

    @Test
    fun endCallShowsCallEndedThenCloses() {
        val screen = answered()
        val call = screen.supportFragmentManager.fragments.filterIsInstance<CallAttendFragment>().single().requireView()
        call.findViewById<View>(R.id.endCallButton).performClick()
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.callEndedView).visibility)
        assertEquals(View.GONE, call.findViewById<View>(R.id.callControlsLayout).visibility)
        // At the moment of ending, the player is already cleared and the audio mode is normal
        // again, while the screen stays open.
        assertNull(screen.player())
        assertEquals(AudioManager.MODE_NORMAL, (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode)
        assertFalse(screen.isFinishing)
        // Advancing the clock 1500 ms runs the delayed close, so the ended view shows for at most
        // that long before the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun declineCloses() {
        // Styles 0, 1 and 4 each have their own decline button, and each must finish the screen.
        for ((style, decline) in listOf(0 to R.id.screenOneDeclineButton, 1 to R.id.screenTwoDeclineButton, 4 to R.id.screenFourDeclineButton)) {
            val screen = ring(style)
            screen.findViewById<View>(decline).performClick()
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun declineStopsTheVibration() {
        // No style is stored in this test, so the screen reads themeIndex 0 and uses style 0's
        // decline button.
        val call = Robolectric.buildActivity(FakeCallIncomingScreen::class.java).setup()
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // Ringing starts the vibrator during setup.
        assertTrue(vibrator.isVibrating)
        call.get().findViewById<View>(R.id.screenOneDeclineButton).performClick()
        // The activity is destroyed after the decline, and no vibration may be left running.
        call.destroy()
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun answerAndDeclineWorkWhenNoRingtoneCanBeHad() {
        // Only the recording has media info here; every other source, the ringtone among them, has
        // none. The screen must still answer and decline without a ringtone.
        ShadowMediaPlayer.setMediaInfoProvider { if (it == DataSource.toDataSource(voice)) ShadowMediaPlayer.MediaInfo(60000, 0) else null }
        val screen = answered()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.callAttendLayout).visibility)
        val declined = ring(1)
        declined.findViewById<View>(R.id.screenTwoDeclineButton).performClick()
        assertTrue(declined.isFinishing)
    }

    @Test
    fun historyPageListsLoggedCalls() {
        // Logs one call before the main screen opens.
        ring(0)
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        // Page 1 is History in TabPagerAdapter's order.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<ListView>(R.id.historyList)
        assertEquals(1, list.adapter.count)
        // The row joins name, number and time with newlines. The time varies, so only the start is
        // compared.
        assertTrue(list.adapter.getItem(0).toString().startsWith("Mom\n555-0199\n"))
        // A second call is logged while the History page is alive.
        ring(3)
        // Leaving page 1 and coming back marks History visible again, which reloads the rows and
        // takes the count from 1 to 2.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, main.findViewById<ListView>(R.id.historyList).adapter.count)
    }

    @Test
    fun slideRightAnswersLeftDeclinesShortMovesDoNeither() {
        // Records which callback fires, so the order can be checked at the end.
        val slides = mutableListOf<String>()
        val listener = object : SlideTouchListener(app) {
            override fun onAnswer() { slides.add("answer") }
            override fun onDecline() { slides.add("decline") }
        }
        val button = View(app)
        // One gesture: down at x 100, a move halfway, then up at 100 + dx. Returns what onTouch
        // returned for the up event.
        fun slide(dx: Float): Boolean {
            listener.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            listener.onTouch(button, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100f + dx / 2, 100f, 0))
            return listener.onTouch(button, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100f + dx, 100f, 0))
        }
        // 100 dp against the 80 dp threshold: at density 1 the threshold is 80 px and far is 100
        // px.
        val far = 100 * app.resources.displayMetrics.density
        assertTrue(slide(far))
        assertTrue(slide(-far))
        // 20 px stays under the threshold, so neither callback runs and onTouch returns false.
        assertFalse(slide(20f))
        assertEquals(listOf("answer", "decline"), slides)
        // The up event resets the button's offset whatever the distance.
        assertEquals(0f, button.translationX)
    }

    @Test
    fun slideOnScreenThreeAnswersAndTapStillAnswers() {
        val screen = ring(3)
        val button = screen.findViewById<View>(R.id.screenThreeSlideButton)
        // Events carry the current uptime so the view handles them as a live gesture.
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Releasing 200 dp to the right is past the 80 dp threshold, so the call is answered.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f + 200 * app.resources.displayMetrics.density, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.callAttendLayout).visibility)

        val tapped = ring(2)
        // A tap with no slide on style 2's button still answers, through the click listener.
        tapped.findViewById<View>(R.id.screenThreeAltSlideButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, tapped.findViewById<View>(R.id.callAttendLayout).visibility)
    }
}
