/*
 * Robolectric tests of CallSettings and the screens that write it. The caller info and theme
 * screens store what the user picks, and the call screen shows it. Defaults hold before anything
 * is saved, and audio and speaker depend on a selected recording. The settings switch keeps its
 * state and changes colour.
 */
package com.CalmeZo.PrankCall.CallerID

import android.content.res.ColorStateList
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.CallerInfoActivity
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallIncomingScreen
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallerSettings
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.SetThemesActivity
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.CallSettings

@RunWith(RobolectricTestRunner::class)
class CallSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun callerSavedAndThemePickedAreWhatTheCallShows() {
        // Typing a name and number, then saving, must store them and close the screen.
        val info = Robolectric.buildActivity(CallerInfoActivity::class.java).setup().get()
        info.findViewById<EditText>(R.id.edit_enter_name).setText("Boss")
        info.findViewById<EditText>(R.id.edit_number).setText("555-0100")
        info.findViewById<View>(R.id.save_settings).performClick()
        assertTrue(info.isFinishing)

        // visible() attaches the window, so the grid can be laid out and clicked.
        val themes = Robolectric.buildActivity(SetThemesActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val grid = themes.findViewById<RecyclerView>(R.id.themesRecyclerView)
        // A holder exists only for a row that has been laid out, so the grid is laid out before
        // asking for one.
        layOut(grid)
        // Position 4 is the fifth theme; clicking it must store index 4 and close the screen.
        grid.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.relThemes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, CallSettings(app).themeIndex)
        assertTrue(themes.isFinishing)
        // Laid out again so the rows show their state after the pick.
        layOut(grid)
        // A row without a holder gives null. Position 4's check mark must be visible and position
        // 0's gone.
        val checks = (0 until 7).map { grid.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<ImageView>(R.id.imgSelectedCheck)?.visibility }
        assertEquals(View.VISIBLE, checks[4])
        assertEquals(View.GONE, checks[0])

        // With theme 4 stored, the call screen uses style four's views, which must show the saved
        // caller.
        val call = Robolectric.buildActivity(FakeCallIncomingScreen::class.java).setup().get()
        assertEquals("Boss", call.findViewById<TextView>(R.id.screenFourCallerName).text.toString())
        assertEquals("555-0100", call.findViewById<TextView>(R.id.screenFourCallerNumber).text.toString())
    }

    /** Lays the whole grid out, so that every row has a view holder. */
    private fun layOut(grid: RecyclerView) {
        // Exactly 1080 by 8000 px, tall enough for all seven rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 8000)
    }

    @Test
    fun defaultsBeforeAnythingIsSaved() {
        val settings = CallSettings(app)
        // A fresh store gives the default name and number, the drawable's resource URI as image,
        // style 0 and no schedule.
        assertEquals("Girlfriend", settings.getCallerName())
        assertEquals("10029-9928-38384", settings.getCallerNumber())
        // Both resource URI helpers must give the same string for the same drawable.
        assertEquals(FakeCallIncomingScreen().getResourceUri(app, R.drawable.img), settings.getCallerImage())
        assertEquals(0, settings.getScreenStyle())
        assertNull(settings.getScheduledTime())
        assertTrue(settings.isVibrationEnabled())
        // The ringtone is always the platform default ringtone URI, never a stored value.
        assertEquals("content://settings/system/ringtone", settings.getRingtoneUri())
    }

    @Test
    fun audioAndSpeakerNeedASelectedRecording() {
        val settings = CallSettings(app)
        // With no recording selected, both audio and speaker report off.
        assertFalse(settings.isAudioEnabled())
        assertFalse(settings.isSpeakerEnabled())
        settings.setSelectedPath("/sdcard/Documents/FakeCallRecordings/a.3gp")
        assertTrue(settings.isAudioEnabled())
        assertTrue(settings.isSpeakerEnabled())
        assertEquals("/sdcard/Documents/FakeCallRecordings/a.3gp", settings.getAudioPath())
        assertEquals(listOf("/sdcard/Documents/FakeCallRecordings/a.3gp"), settings.savedRecordings())
        // Turning the switch off disables the speaker even with a recording selected.
        settings.setEnabled(false)
        assertFalse(settings.isSpeakerEnabled())
    }

    @Test
    fun settingsSwitchIsStoredRecolouredAndReadBack() {
        val screen = Robolectric.buildActivity(FakeCallerSettings::class.java).setup().get()
        val switch = screen.findViewById<SwitchButton>(R.id.settingsSwitch)
        // The switch starts checked because enabled defaults to true.
        assertTrue(switch.isChecked)
        // Changing the switch must store the setting at once and turn its back colour red when
        // off.
        switch.isChecked = false
        assertFalse(CallSettings(app).isEnabled())
        assertEquals(ContextCompat.getColor(app, R.color.red), (switch.backColor as ColorStateList).defaultColor)

        // A new screen reads the stored false. Turning it back on stores true and colours the
        // switch green.
        val again = Robolectric.buildActivity(FakeCallerSettings::class.java).setup().get()
        val switch2 = again.findViewById<SwitchButton>(R.id.settingsSwitch)
        assertFalse(switch2.isChecked)
        switch2.isChecked = true
        assertTrue(CallSettings(app).isEnabled())
        assertEquals(ContextCompat.getColor(app, R.color.green), (switch2.backColor as ColorStateList).defaultColor)
    }
}
