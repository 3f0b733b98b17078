/*
 * Checks how the home screen's quick-call tile and schedule sheet turn a choice into a later fake
 * call. There are three paths: an exact alarm on the elapsed-time clock, a wall-clock alarm for a
 * picked time, and a start of MyService carrying a delay in "timesec". Alarm tests take the
 * scheduled alarm from the AlarmManager shadow, which only records it. They then call
 * AlarmFakeCallReceiver by hand with the alarm's saved broadcast. Service tests build MyService
 * from the recorded start intent, feed it start commands and advance the main looper's clock to
 * see when FakeCallIncomingScreen opens. Robolectric's clock stands still until a test idles for a
 * duration, so trigger times can be compared exactly.
 */
package com.CalmeZo.PrankCall.CallerID

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallIncomingScreen
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.StartMainActivity
import com.CalmeZo.PrankCall.CallerID.utils.AlarmFakeCallReceiver
import com.CalmeZo.PrankCall.CallerID.utils.MyService
import home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import utils.CallSettings

@RunWith(RobolectricTestRunner::class)
class SchedulingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the app's AlarmManager; nextScheduledAlarm removes and returns the next alarm, so
     * each test reads the one its own click set.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Idling after setup lets HomeFragment attach; before that, single() would find no fragment.
     */
    private fun homeView(): View {
        val activity = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
    }

    /**
     * Taps the schedule tile and returns the sheet it opens, taken as the most recent dialog.
     */
    private fun openSheet(): Dialog {
        homeView().findViewById<View>(R.id.rl_schedule_call).performClick()
        return ShadowDialog.getLatestDialog()
    }

    /** The alarm's broadcast reaches the receiver, which opens the incoming call screen in a new task. */
    private fun assertAlarmOpensTheCallScreen(alarm: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) {
        // The alarm's PendingIntent keeps the broadcast it was made with, which is replayed by
        // calling onReceive with the application context.
        val broadcast = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmFakeCallReceiver::class.java.name, broadcast.component!!.className)
        AlarmFakeCallReceiver().onReceive(app, broadcast)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(FakeCallIncomingScreen::class.java.name, call.component!!.className)
        // An activity started from a non-activity context such as the receiver's needs this flag.
        assertTrue(call.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun quickCallRingsInFiveSeconds() {
        homeView().findViewById<View>(R.id.rl_quick_call).performClick()
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // The clock has not moved since the click, so the trigger must sit exactly 5000 ms past
        // the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime)
        assertAlarmOpensTheCallScreen(alarm)
    }

    @Test
    fun twoMinuteOptionSetsAnExactAlarm() {
        openSheet().findViewById<View>(R.id.Lly_2_min).performClick()
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // 119500 ms is half a second short of 120000. Call mode 1 is stored for this option, while
        // a picked time stores 0.
        assertEquals(SystemClock.elapsedRealtime() + 119500, alarm.triggerAtTime)
        assertEquals(1, CallSettings(app).getCallMode())
        assertAlarmOpensTheCallScreen(alarm)
    }

    @Test
    fun delayOptionStartsTheServiceWhichRingsAfterTheDelay() {
        val sheet = openSheet()
        sheet.findViewById<View>(R.id.Lly_9_5_sec).performClick()
        // A delay choice closes the sheet and starts MyService with the delay in milliseconds
        // instead of setting an alarm.
        assertTrue(!sheet.isShowing)
        val start = shadowOf(app).nextStartedService
        assertEquals(MyService::class.java.name, start.component!!.className)
        assertEquals(9500L, start.getLongExtra("timesec", 0))

        // startCommand(0, 1) delivers the start intent with no flags and start id 1.
        val service = Robolectric.buildService(MyService::class.java, start).create().startCommand(0, 1).get()
        // By the end of its first start command the service is in the foreground with notification
        // text "msg".
        assertEquals("msg", shadowOf(shadowOf(service).lastForegroundNotification).contentText)
        // Counted from the start command, the call screen must still be closed at 8900 ms and must
        // have opened by 9100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8900))
        assertNull(shadowOf(service).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(FakeCallIncomingScreen::class.java.name, shadowOf(service).nextStartedActivity.component!!.className)
    }

    /**
     * Opens the picker from the sheet's time row and sets the hour in 24-hour form. It then
     * confirms and idles so the sheet's callback runs before the test reads anything.
     */
    private fun pickTime(sheet: Dialog, hour: Int, minute: Int) {
        sheet.findViewById<View>(R.id.time).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickedTimeSetsAnRtcAlarmAndIsSavedAndShown() {
        val sheet = openSheet()
        pickTime(sheet, 15, 7)
        // 15:07 is both shown and saved in 12-hour form.
        assertEquals("3:07 PM", sheet.findViewById<TextView>(R.id.time).text.toString())
        assertEquals("3:07 PM", CallSettings(app).getScheduledTime())
        assertEquals(0, CallSettings(app).getCallMode())
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The trigger is read back in the default time zone, so the picked hour and minute must
        // come out unchanged.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(15, at[Calendar.HOUR_OF_DAY])
        assertEquals(7, at[Calendar.MINUTE])
        assertAlarmOpensTheCallScreen(alarm)
        // the service runs for its notification only: 222 opens no screen itself
        assertEquals(222L, shadowOf(app).nextStartedService.getLongExtra("timesec", 0))

        // the sheet shows the saved time when it opens again
        assertEquals("3:07 PM", openSheet().findViewById<TextView>(R.id.time).text.toString())
    }

    @Test
    fun pastTimeGoesToTomorrowAndNoonAndMidnightReadTwelve() {
        val sheet = openSheet()
        val now = System.currentTimeMillis()
        // Two minutes ago; just after midnight this is 23:59, which as a time of day still lies
        // about 23 h 58 min ahead and so meets the same check.
        val past = Calendar.getInstance().apply { add(Calendar.MINUTE, -2) }
        pickTime(sheet, past[Calendar.HOUR_OF_DAY], past[Calendar.MINUTE])
        // A time already gone must move to the next day: at 10:00 a pick of 9:58 gives a wait of
        // about 23 h 58 min, inside the window of more than 23 h and at most 24 h.
        val wait = alarms.nextScheduledAlarm!!.triggerAtTime - now
        assertTrue("alarm in $wait ms", wait > Duration.ofHours(23).toMillis() && wait <= Duration.ofDays(1).toMillis())

        // Hours 12 and 0 both read as 12, with PM for noon and AM for midnight.
        pickTime(sheet, 12, 5)
        assertEquals("12:05 PM", CallSettings(app).getScheduledTime())
        pickTime(sheet, 0, 30)
        assertEquals("12:30 AM", CallSettings(app).getScheduledTime())
    }

    /**
     * Makes the ActivityManager shadow list MyService among the running services.
     */
    private fun serviceRuns() {
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, MyService::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
    }

    @Test
    fun aNewDelayReplacesThePendingOneAndTurnOffCancelsIt() {
        openSheet().findViewById<View>(R.id.Lly_29_5_sec).performClick()
        // The same service instance takes every later start command in this test, each with a
        // higher start id.
        val service = Robolectric.buildService(MyService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        serviceRuns()
        openSheet().findViewById<View>(R.id.Lly_4_5_sec).performClick()
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        // Both delays were started at the same clock time, so by 4100 ms only the 4.5 s one can
        // have fired. The 30 s that follow pass the 29.5 s mark without a second screen, so the
        // earlier delay was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100))
        assertEquals(FakeCallIncomingScreen::class.java.name, shadowOf(service.get()).nextStartedActivity.component!!.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertNull(shadowOf(service.get()).nextStartedActivity)

        openSheet().findViewById<View>(R.id.Lly_9_5_sec).performClick()
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 3)
        // A "Turn Off" start right after a fresh 9.5 s delay must leave nothing to fire 10 s
        // later.
        service.withIntent(Intent(app, MyService::class.java).setAction("Turn Off")).startCommand(0, 4)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(service.get()).nextStartedActivity)
    }

    @Test
    fun closingTheCallScreenStopsTheService() {
        serviceRuns()
        // Destroying the call screen is expected to send MyService a start with action "Turn Off".
        Robolectric.buildActivity(FakeCallIncomingScreen::class.java).setup().destroy()
        val stop = shadowOf(app).nextStartedService
        assertEquals("Turn Off", stop.action)
        val service = Robolectric.buildService(MyService::class.java, stop).create().startCommand(0, 2).get()
        // Delivering that intent makes the service call stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
