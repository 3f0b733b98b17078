/*
 * Records microphone audio into timestamped 3GP files in a recordings folder, lists those files
 * newest first in a RecyclerView, and plays a chosen file back, alongside an optional adaptive
 * banner ad and an overflow menu that opens external pages. onCreate wires the views, starts the
 * ad, calls loadRecordings and attaches the start/stop button. loadRecordings checks permissions,
 * rebuilds recordingPaths from the folder, then rebuilds recordingItems and sets a new
 * RecordingAdapter. The recording field decides what the next button press does, and
 * recordingEnabled gates that button until stopPlayback sets it again. onResume reloads the list,
 * and onStop and onDestroy release the recorder and player.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.CalmeZo.PrankCall.CallerID.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.mikhaellopez.circularimageview.CircularImageView

import app.adapters.RecordingAdapter

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import models.RecordingItem

import utils.AdAvailability
import utils.CallSettings

class VoiceRecorderActivity : AppCompatActivity() {

    /**
     * Latest listing of the recordings folder, reordered newest first by loadRecordings; it is
     * null until a listing has run or when listFiles() returns null.
     */
    private var recordingFiles: Array<File>? = null
    /**
     * Absolute paths taken from recordingFiles in the same order. This stays null until
     * loadRecordings finds the folder with permissions granted, and then the size check in
     * loadRecordings throws, is caught, and the list shows no items.
     */
    private var recordingPaths: ArrayList<String>? = null
    /**
     * Replaced with a fresh list on every loadRecordings call, holding one RecordingItem per path.
     */
    private var recordingItems: ArrayList<RecordingItem>? = ArrayList<RecordingItem>()
    private var adView: AdView? = null
    /**
     * Holds the shimmer placeholder first; onAdLoaded swaps it for the AdView.
     */
    var bannerContainer: FrameLayout? = null
        private set
    private var adFrame: RelativeLayout? = null
    /**
     * Placeholder shown while the banner loads. It is inflated only when ads are available and is
     * hidden if loading fails.
     */
    var shimmerView: RelativeLayout? = null
        private set
    /**
     * Set by onRequestPermissionsResult from the first grant result.
     */
    private var permissionGranted = false

    /**
     * Created at the end of onCreate, after the first loadRecordings call. On that first call
     * savedRecordings() is reached through a null helper, the non-null assertion throws, and the
     * caught exception leaves the list empty until onResume reloads it.
     */
    var storageHelper: CallSettings? = null
        private set

    /**
     * Non-null only while a recording runs, because startRecording stores it only after start()
     * succeeds.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Player for the current playback, set by playRecording and cleared by stopPlayback and
     * onStop.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * True means the next button press starts a recording, false means it stops one. The click
     * handler flips it after each press, except a start that failed.
     */
    private var recording = true

    /**
     * Folder used on API level 30 (R) and above, under the public Documents directory.
     */
    private val documentsRecordingsPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath + "/FakeCallRecordings"

    /**
     * Folder used below API level 30, directly under the external storage root.
     */
    private val externalRecordingsPath = Environment.getExternalStorageDirectory().toString() + "/FakeCallRecordings"

    private var recordingAdapter: RecordingAdapter? = null

    /**
     * List position saved in onPause and scrolled back to in onResume. It is -1
     * (RecyclerView.NO_POSITION) when no row was completely visible.
     */
    private var firstVisiblePosition = 0

    /**
     * Checked by the start/stop button. stopPlayback sets it to true, and it is public so other
     * code can clear it.
     */
    var recordingEnabled: Boolean = true

    /** True while a recording plays. */
    val isPlaying: Boolean
        get() = mediaPlayer?.isPlaying == true


    /**
     * Opens a fixed developer page URL in whatever app handles ACTION_VIEW.
     */
    private fun openDeveloperPage() {
        val uri: Uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * The URL comes from the policy string resource. A failure such as no app handling the intent
     * is only printed.
     */
    private fun openPrivacyPolicy() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.policy))))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a store details link from the runtime package name, so a package com.example.app
     * gives a URL ending in id=com.example.app.
     */
    private fun rateApp() {
        try {
            val uri = "https://play.google.com/store/apps/details?id=" + packageName
            val rateIntent = Intent(Intent.ACTION_VIEW)
            rateIntent.data = Uri.parse(uri)
            startActivity(rateIntent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends a plain-text recommendation holding the store link through a chooser, and any
     * exception is swallowed.
     */
    private fun shareApp() {
        try {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            val shareBody = "\n" + "Let me recommend you this application" + "\n\n" + "Fake Caller ID Free" + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName + " \n\n"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Fake Caller ID Free")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(sharingIntent, "Share app"))
        } catch (ignored: java.lang.Exception) {

        }
    }

    /***
     * Anchored adaptive banner size for the current screen width
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width in dp to use for the ad width.
        val display = windowManager.defaultDisplay
        // Converts the pixel width to dp, so 1080 px at density 2.75 gives 392.7, truncated to 392
        // dp for the adaptive banner.
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels
        val density = outMetrics.density
        val adWidth = (widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Needs shimmerView to be inflated first because the failure callback dereferences it, and
     * onCreate does this before calling. On success the container is cleared, which drops the
     * placeholder, and the AdView is added.
     */
    private fun loadBannerAd() {
        adView = AdView(this)
        adView!!.adUnitId = resources.getString(R.string.bannerAd)
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView!!.setAdSize(getAdSize())
        adView!!.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                if (shimmerView!!.visibility == View.VISIBLE) shimmerView!!.visibility =
                    View.GONE
            }

            override fun onAdLoaded() {
                bannerContainer!!.removeAllViews()
                bannerContainer!!.addView(adView)
            }
        }
        adView!!.loadAd(adRequest)
    }


    /**
     * Prepares the player synchronously and starts it, with a completion listener that calls
     * stopPlayback to release the player and reset the play icon.
     */
    private fun playRecording(filePath: String?) {
        val mediaPlayer = MediaPlayer()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above the path is parsed as a Uri and resolved through this
                // context. Below that, the raw path string is used.
                mediaPlayer.setDataSource(this@VoiceRecorderActivity, Uri.parse(filePath))
            } else {
                mediaPlayer.setDataSource(filePath)
            }
            mediaPlayer.prepare()
            mediaPlayer.setOnCompletionListener { stopPlayback() }
            mediaPlayer.start()
        } catch (e: IOException) {
            Log.e("Loagasd", "prepare() failed")
        }
        // The player is stored even when prepare() failed, so a later stopPlayback or onStop still
        // releases it.
        this.mediaPlayer = mediaPlayer
    }

    private fun startRecording() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val now: String = simpleDateFormat.format(Date())
        val fileName: String = "Recording-$now"

        // Set recordings path for Android 11 and above
        val path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
             // Picks the same folder that loadRecordings lists for this API level, so a new file
             // appears in the list.
             documentsRecordingsPath
        else
            externalRecordingsPath


        // The file name has the form Recording-yyyy-MM-dd-HH-mm-ss.3gp. The folder is created only
        // by createRecordingsFolder(), which runs from loadRecordings() before any button press.
        val file = File("$path/$fileName.3gp")
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, all before prepare().
        val mediaRecorder = MediaRecorder()

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mediaRecorder.setOutputFile(file.absolutePath)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        try {
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            Log.e("Logadfdsa", "prepare() failed")
            e.stackTrace
            // A recorder that failed to start is released and not stored, so the button stays on
            // start.
            mediaRecorder.release()
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show()
            return
        }

        // The click handler checks this field to tell whether the start succeeded.
        this.mediaRecorder = mediaRecorder
    }

    private fun stopPlayback() {
        // The adapter's play icon is reset and the rows are redrawn, so no row still shows the
        // playing state. Recording is allowed again once nothing plays.
        recordingAdapter?.playIcon?.setImageDrawable(
            resources.getDrawable(
                R.drawable.play_audio_icon
            )
        )
        // loadRecordings replaces the adapter on each call, so this and the icon reset act on
        // whichever adapter is current.
        recordingAdapter?.notifyDataSetChanged()
        mediaPlayer?.release()
        mediaPlayer = null
        // Re-opens the start/stop button once playback has ended or been stopped.
        recordingEnabled = true
    }

    /**
     * stop() finalizes the 3GP file, and the folder is then reloaded so the new recording shows at
     * the top of the list.
     */
    private fun stopRecording() {
        try {
            if (null != mediaRecorder) {
                mediaRecorder!!.stop()
                mediaRecorder!!.release()
                mediaRecorder = null
            }
        } catch (e: Exception) {
            // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, for
            // example right after start, and that case lands here.
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show()
        } finally {
            // The recorder is released and cleared even when stop() threw before release(), so
            // the next start builds a new recorder.
            if (null != mediaRecorder) {
                mediaRecorder!!.release()
                mediaRecorder = null
            }
        }
        try {
            // loadRecordings already sets a new adapter, so the notify call applies to that new
            // adapter, and any failure here is ignored.
            loadRecordings()
            recordingAdapter?.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Returns true when the folder already exists or mkdirs() creates it, otherwise false. On API
     * 30 and above the path argument is ignored and the Documents folder is used. Below that, the
     * path is resolved under the external storage root, so "/FakeCallRecordings" names the same
     * folder as externalRecordingsPath.
     */
    fun createRecordingsFolder(path: String): Boolean {

        val folder: File
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = File(documentsRecordingsPath)
            if (folder.exists()) return true
            if (folder.mkdirs()) return true
        } else {
            folder = File(Environment.getExternalStorageDirectory(), path)
            if (folder.exists()) {
                return true
            } else {
                if (folder.mkdirs()) return true
            }
        }
        Log.e("TravellerLog :: ", "Problem creating Image folder")
        return false
    }


    /**
     * isPlaying is the requested state, not the isPlaying property: true plays filePath and false
     * stops playback.
     */
    fun togglePlayback(isPlaying: Boolean, filePath: String?) {
        if (isPlaying) {
            playRecording(filePath)
        } else {
            stopPlayback()
        }
    }

    /**
     * True starts a recording and false stops it. The button passes its recording field here.
     */
    fun toggleRecording(switchValue : Boolean) {
        if (switchValue){
            startRecording()
        }
        else{
            stopRecording()
        }
    }

    /**
     * Lists the folder only when read, write and record permissions are all granted, and otherwise
     * requests them. The RecyclerView part below runs in both cases and builds items from whatever
     * recordingPaths holds.
     */
    fun loadRecordings() {
        // Setting the UI components
        if (   ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {

                // Make sure the recordings folder exists
               createRecordingsFolder("/FakeCallRecordings")

                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.R) {
                    val path = documentsRecordingsPath
                    val directory = File(path)
                    if (directory.isDirectory) {
                        recordingFiles = directory.listFiles()

                        // Sorting the Files in Descending (of last modification) order
                        if (recordingFiles != null && recordingFiles!!.size > 1) {
                            // Sorts ascending by modification time and then reverses, so files
                            // stamped 100, 300, 200 end up as 300, 200, 100.
                            recordingFiles!!.sortWith(compareBy { it.lastModified() })
                        }
                        recordingFiles?.reverse()
                        recordingPaths = ArrayList()
                        if (recordingFiles != null && recordingFiles!!.size > 0) {
                            // The empty-state text and the list trade visibility only when the
                            // text is showing, so repeated reloads leave it alone.
                            if (findViewById<TextView>(R.id.no_recordings).visibility
                                == View.VISIBLE
                            ) {
                                findViewById<TextView>(R.id.no_recordings).visibility =
                                    View.GONE
                                findViewById<View>(R.id.recordingsList)?.visibility =
                                    View.VISIBLE
                            }
                            for (recordingFile in recordingFiles!!) {
                                val filePath: String = recordingFile.absolutePath
                                recordingPaths?.add(filePath)
                            }
                        } else {
                            // A folder with no files, or a null listing, shows the empty-state
                            // text in place of the list.
                            findViewById<View>(R.id.no_recordings)?.visibility = View.VISIBLE
                            findViewById<View>(R.id.recordingsList)?.visibility = View.GONE
                        }
                    }
                } else {
                    val path = externalRecordingsPath
                    val directory = File(path)
                    if (directory.isDirectory) {
                        recordingFiles = directory.listFiles()

                        // Sorting the Files in Descending (of last modification) order
                        if (recordingFiles != null && recordingFiles!!.size > 1) {
                            recordingFiles!!.sortWith(compareBy { it.lastModified() })
                        }
                        recordingFiles?.reverse()
                        recordingPaths = ArrayList()
                        if (recordingFiles != null && recordingFiles!!.size > 0) {
                            if (findViewById<TextView>(R.id.no_recordings).visibility
                                == View.VISIBLE
                            ) {
                                findViewById<TextView>(R.id.no_recordings).visibility =
                                    View.GONE
                                findViewById<View>(R.id.recordingsList)?.visibility =
                                    View.VISIBLE
                            }
                            for (recordingFile in recordingFiles!!) {
                                val filePath: String = recordingFile.absolutePath
                                recordingPaths?.add(filePath)
                            }
                        } else {
                            findViewById<View>(R.id.no_recordings)?.visibility = View.VISIBLE
                            findViewById<View>(R.id.recordingsList)?.visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Request code 20 is the value that onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
                ),
                20
            )
        }


        // Setting the Recyclerview
        val layoutManager = LinearLayoutManager(this)
        if (recordingItems != null) {
            recordingItems = null
        }
        // Each reload starts from an empty list, so a file deleted from disk drops out of the
        // list.
        recordingItems = ArrayList<RecordingItem>()
        // Filling the RecordingItem class with the data from recording paths
        try {
            if (recordingPaths!!.size > 0) {
                for (path in recordingPaths!!) {
                    // Flag recordings whose path is stored in the settings
                    if (storageHelper?.savedRecordings()!!.contains(path)) {
                        recordingItems?.add(RecordingItem(path, 1))
                    } else {
                        recordingItems?.add(RecordingItem(path, 0))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Setting the Adapter
        recordingAdapter = RecordingAdapter(this, recordingItems!!)
        findViewById<RecyclerView>(R.id.recordingsList)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recordingsList)?.adapter = recordingAdapter
    }


    /**
     * The banner placeholder is set up before loadRecordings, and the click handler is attached
     * before storageHelper is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.recording_activty)


        findViewById<ImageView>(R.id.backbtn).setOnClickListener {
            onBackPressed()
        }

        // The overflow button may be missing from the layout, so its listener is attached only
        // when the view exists.
        if(findViewById<ImageView>(R.id.moreOption) != null)
        findViewById<ImageView>(R.id.moreOption).setOnClickListener {
            val menu = PopupMenu(this, findViewById(R.id.moreOption))
            menu.inflate(R.menu.menu_more_verticle)
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.moreApps -> {
                        openDeveloperPage()
                    }

                    R.id.privacyPolicy -> {
                        openPrivacyPolicy()
                    }

                    R.id.rateUs -> {
                        rateApp()
                    }

                    R.id.shareApp -> {
                        shareApp()
                    }
                }
                // Returning false leaves the menu item unconsumed after its action has run.
                false
            }
            menu.show()
        }

        bannerContainer = findViewById(R.id.banner_container)
        adFrame = findViewById(R.id.ad_frame)

        // Load Ad
        if (AdAvailability.isAvailable(this)) {
            adFrame!!.visibility = View.VISIBLE
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            shimmerView = inflater.inflate(
                R.layout.shimmer_banner_layout,
                null
            ) as RelativeLayout
            // The placeholder goes in before loadBannerAd so the failure callback has a view to
            // hide.
            bannerContainer!!.removeAllViews()
            bannerContainer!!.addView(shimmerView)
            shimmerView!!.startLayoutAnimation()
            loadBannerAd()
        } else adFrame!!.visibility = View.GONE

        // Load recordings and the Adapter
        loadRecordings()

        // Setting the Start/Stop button
        val startStopButton: CircularImageView = findViewById(R.id.start_rec_btn)
        startStopButton.setOnClickListener {
            // Recording is only allowed while nothing is playing
            if (!recordingEnabled) return@setOnClickListener

            // While recording is true this starts a recording, and while it is false it stops and
            // reloads the list.
            toggleRecording(recording)
            // A start that failed leaves no recorder, and the button stays on start.
            if (recording && mediaRecorder == null) return@setOnClickListener
            if (recording) {
                // Recording started
              findViewById<CircularImageView>(R.id.play_img).setImageResource(R.drawable.stop_audio_icon)

            } else {
                // Recording stopped
              findViewById<CircularImageView>(R.id.play_img).setImageResource(R.drawable.start_record_icon)

            }
            // Flipped only after a successful start or after a stop, so the next press does the
            // other action.
            recording = !recording
        }
        // Instantiate helper classes
        storageHelper = CallSettings(this)
    }




    override fun onDestroy() {
        // Releases any player that is still active and resets the play icon before the activity
        // goes away. The banner is released with it.
        stopPlayback()
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Saves the first fully visible row. If the layout manager is not a LinearLayoutManager, the
     * cast throws and the old value is kept.
     */
    override fun onPause() {
        super.onPause()
        try {
            firstVisiblePosition =
                findViewById<RecyclerView>(R.id.recordingsList).layoutManager.run {
                    this as LinearLayoutManager
                    findFirstCompletelyVisibleItemPosition()
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the requested order.
        // The activity finishes when that result is denied or when the request code is not 20.
        permissionGranted = requestCode == 20 && grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED

        if (!permissionGranted) {
            finish()
        }
    }

    override fun onResume() {

        try {
            // Detaching the adapter and clearing the old list before loadRecordings keeps the view
            // from binding stale items during the rebuild.
            findViewById<RecyclerView>(R.id.recordingsList)?.adapter = null
            recordingItems?.clear()
            loadRecordings()
            recordingAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Restores the row saved in onPause. If that throws, the fallback retries with a zero
            // offset.
            findViewById<RecyclerView>(R.id.recordingsList)?.layoutManager.run {
                this as LinearLayoutManager
                scrollToPosition(firstVisiblePosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            findViewById<RecyclerView>(R.id.recordingsList)?.layoutManager.run {
                this as LinearLayoutManager
                scrollToPositionWithOffset(firstVisiblePosition, 0)
            }
        }
        super.onResume()
    }

    /**
     * Releases the recorder and player without calling stop() and clears both references, so a
     * recording or playback in progress ends when the activity stops.
     */
    override fun onStop() {
        super.onStop()
        mediaRecorder?.release()
        mediaRecorder = null
        mediaPlayer?.release()
        mediaPlayer = null

    }
}
