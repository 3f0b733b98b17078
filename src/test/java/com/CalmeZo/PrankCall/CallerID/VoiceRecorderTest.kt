/*
 * Checks VoiceRecorderActivity's list of saved recordings and its record and play controls against
 * real files in the public Documents/FakeCallRecordings folder. Before each test, two
 * one-character .3gp files are written with set modification times. Their order, contents and
 * paths can then be checked after listing, selecting, renaming and deleting. Rows are reached
 * through a laid-out RecyclerView and row menus through the popup's own window. The screen's
 * MediaRecorder is read by reflection from its mediaRecorder field. Two shadows make the recorder
 * fail at prepare() or stop() for the error-path tests.
 */
package com.CalmeZo.PrankCall.CallerID

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Environment
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapters.RecordingAdapter
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.VoiceRecorderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.IOException
import utils.CallSettings

@RunWith(RobolectricTestRunner::class)
class VoiceRecorderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "FakeCallRecordings")
    private lateinit var older: File
    private lateinit var newer: File

    @Before
    fun recordings() {
        // Granting the three permissions up front spares the permission request that
        // refusedPermissionClosesTheScreen shows the screen makes when they are missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        // Every media source reports a 60000 ms duration with no preparation delay, so playback
        // can be made to end by advancing the clock past 60 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        folder.mkdirs()
        // Modification times of 1,000,000 and 2,000,000 ms make newer.3gp the newer file, and the
        // contents "a" and "b" tell the two files apart after a rename.
        older = File(folder, "older.3gp").apply { writeText("a"); setLastModified(1_000_000) }
        newer = File(folder, "newer.3gp").apply { writeText("b"); setLastModified(2_000_000) }
    }

    private fun open(): VoiceRecorderActivity {
        // visible() and an idle let the list load and its adapter be set before tests read it.
        val activity = Robolectric.buildActivity(VoiceRecorderActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun list(activity: VoiceRecorderActivity) = activity.findViewById<RecyclerView>(R.id.recordingsList)

    private fun adapter(activity: VoiceRecorderActivity) = list(activity).adapter as RecordingAdapter

    private fun row(activity: VoiceRecorderActivity, position: Int): View {
        // Measuring and laying out at 1080 by 2000 px creates the view holders, without which
        // findViewHolderForAdapterPosition returns null. It runs on every call, so rows changed
        // since the last call are found too.
        list(activity).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list(activity).layout(0, 0, 1080, 2000)
        return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the row's appcompat popup menu and taps the item with this title in its list. */
    private fun popup(activity: VoiceRecorderActivity, title: String) {
        // Row 0 is the newest recording, newer.3gp, so every menu action in these tests works on
        // it.
        row(activity, 0).findViewById<View>(R.id.menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // WindowManagerGlobal's private mViews holds the root views of the windows added so far;
        // the popup, opened last, is the last entry.
        val windows = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
        // Depth-first search for the first ListView, giving null if the tree has none.
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val list = find(windows.last())!!
        // single() fails unless exactly one item has this title; that position is then clicked as
        // if tapped, with no view and id 0.
        val position = (0 until list.adapter.count).single { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(null, position, 0)
    }

    @Test
    fun recordingsAreListedNewestFirst() {
        val activity = open()
        // Newest first: newer (2,000,000) comes before older (1,000,000).
        assertEquals(listOf(newer.absolutePath, older.absolutePath), (0 until adapter(activity).itemCount).map { adapter(activity).getItem(it).path })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_recordings).visibility)
    }

    @Test
    fun selectingMarksTheRecordingAsTheCallsVoice() {
        val activity = open()
        // Row 1 is older.3gp; tapping its check mark saves its path as the call's audio and flags
        // only that item, giving selected values 0 and 1 for rows 0 and 1.
        row(activity, 1).findViewById<View>(R.id.iv_active).performClick()
        assertEquals(older.absolutePath, CallSettings(app).getAudioPath())
        assertEquals(listOf(0, 1), (0..1).map { adapter(activity).getItem(it).selected })
        assertEquals(R.drawable.check_icon, shadowOf(row(activity, 1).findViewById<ImageView>(R.id.iv_active).drawable).createdFromResId)
    }

    @Test
    fun playThenStopAndNoRecordingWhilePlaying() {
        val activity = open()
        val play = row(activity, 0).findViewById<ImageView>(R.id.play_btn)
        play.performClick()
        // While playing, the button shows the pause icon and a tap on record creates no recorder.
        // A second tap on the button stops playback, brings back the play icon and enables
        // recording.
        assertTrue(activity.isPlaying)
        assertEquals(R.drawable.pause_audio_icon, shadowOf(play.drawable).createdFromResId)
        activity.findViewById<View>(R.id.start_rec_btn).performClick()
        assertNull(ReflectionHelpers.getField<MediaRecorder?>(activity, "mediaRecorder"))

        play.performClick()
        assertFalse(activity.isPlaying)
        assertEquals(R.drawable.play_audio_icon, shadowOf(play.drawable).createdFromResId)
        assertTrue(activity.recordingEnabled)
    }

    @Test
    fun recordingAllowedAfterPlaybackEndsByItself() {
        val activity = open()
        row(activity, 0).findViewById<View>(R.id.play_btn).performClick()
        // 61 s passes the 60000 ms duration set in recordings(), so the player completes by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        assertFalse(activity.isPlaying)
        activity.findViewById<View>(R.id.start_rec_btn).performClick()
        val recorder = ReflectionHelpers.getField<MediaRecorder?>(activity, "mediaRecorder")
        // New recordings are named Recording-… inside the recordings folder.
        assertTrue(shadowOf(recorder!!).outputPath.startsWith(folder.absolutePath + "/Recording-"))
    }

    @Test
    fun renameKeepsTheExtensionAndMovesTheSelection() {
        // newer.3gp is marked as selected first, so the test can show the selection following the
        // file when it is renamed.
        CallSettings(app).setSelectedPath(newer.absolutePath)
        val activity = open()
        popup(activity, "Rename")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.renameInput).setText("mom calling")
        dialog.findViewById<Button>(R.id.renameButton).performClick()
        // The typed name gets the old .3gp extension back, so "mom calling" becomes mom
        // calling.3gp.
        val renamed = File(folder, "mom calling.3gp")
        assertTrue(renamed.exists())
        assertFalse(newer.exists())
        assertEquals(renamed.absolutePath, CallSettings(app).getSelectedPath())
        assertEquals(renamed.absolutePath, adapter(activity).getItem(0).path)
    }

    @Test
    fun renameToATakenNameKeepsBothRecordings() {
        val activity = open()
        popup(activity, "Rename")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.renameInput).setText("older")
        dialog.findViewById<Button>(R.id.renameButton).performClick()
        // Renaming newer.3gp to the taken name older fails: both files keep their contents and the
        // toast names the target with its extension.
        assertEquals("b", newer.readText())
        assertEquals("a", older.readText())
        assertEquals("Could not rename to older.3gp", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteRemovesFileAndRow() {
        val activity = open()
        popup(activity, "Delete")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The delete asks for confirmation in an appcompat AlertDialog. After its positive button
        // and an idle, the file is gone and the adapter has dropped its row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(newer.exists())
        assertEquals(1, adapter(activity).itemCount)
        assertEquals(older.absolutePath, adapter(activity).getItem(0).path)
    }

    @Test
    fun startStopRecordsIntoTheRecordingsFolder() {
        val activity = open()
        activity.findViewById<View>(R.id.start_rec_btn).performClick()
        // The recorder is set while recording and is null again once recording stops.
        val recorder = ReflectionHelpers.getField<MediaRecorder?>(activity, "mediaRecorder")
        assertNotNull(recorder)
        val output = shadowOf(recorder).outputPath
        assertTrue(output, output.startsWith(folder.absolutePath + "/Recording-") && output.endsWith(".3gp"))
        // While recording, play_img shows the stop icon; after the second tap it shows the start
        // icon again.
        assertEquals(R.drawable.stop_audio_icon, shadowOf(activity.findViewById<ImageView>(R.id.play_img).drawable).createdFromResId)
        activity.findViewById<View>(R.id.start_rec_btn).performClick()
        assertNull(ReflectionHelpers.getField<MediaRecorder?>(activity, "mediaRecorder"))
        assertEquals(R.drawable.start_record_icon, shadowOf(activity.findViewById<ImageView>(R.id.play_img).drawable).createdFromResId)
    }

    /** A microphone that another app holds: prepare() fails. */
    @Implements(MediaRecorder::class)
    class BusyMicrophone : ShadowMediaRecorder() {
        @Implementation
        override fun prepare() = throw IOException("microphone busy")
    }

    /** A recording too short to keep: stop() fails. */
    @Implements(MediaRecorder::class)
    class TooShortRecording : ShadowMediaRecorder() {
        /**
         * MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, and
         * this override throws one on every call.
         */
        @Implementation
        override fun stop() = throw RuntimeException("no valid audio data")
    }

    @Test
    @Config(shadows = [BusyMicrophone::class])
    fun failedStartKeepsTheStartIcon() {
        val activity = open()
        activity.findViewById<View>(R.id.start_rec_btn).performClick()
        // A failed prepare leaves no recorder in the field, keeps the start icon and shows the
        // error toast.
        assertNull(ReflectionHelpers.getField<MediaRecorder?>(activity, "mediaRecorder"))
        assertEquals(R.drawable.start_record_icon, shadowOf(activity.findViewById<ImageView>(R.id.play_img).drawable).createdFromResId)
        assertEquals("Recording failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [TooShortRecording::class])
    fun failedStopStillReleasesTheRecorder() {
        val activity = open()
        activity.findViewById<View>(R.id.start_rec_btn).performClick()
        val recorder = ReflectionHelpers.getField<MediaRecorder>(activity, "mediaRecorder")
        activity.findViewById<View>(R.id.start_rec_btn).performClick()
        // Even when stop() throws, the recorder must end up released and the same toast must be
        // shown.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, (shadowOf(recorder) as ShadowMediaRecorder).state)
        assertEquals("Recording failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedPermissionClosesTheScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val activity = open()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(20, request.requestCode)
        // Answering request code 20 with all three permissions denied makes the screen finish.
        activity.onRequestPermissionsResult(20, request.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertTrue(activity.isFinishing)
    }
}
