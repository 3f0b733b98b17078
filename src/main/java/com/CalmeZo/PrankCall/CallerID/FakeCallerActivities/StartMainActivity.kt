/*
 * Builds the app's start screen, which holds a two-tab pager, an optional adaptive banner ad with
 * a shimmer placeholder, an update dialog, a permission prompt chain and an overflow menu.
 * onCreate wires these pieces in a fixed order. The permission chain can span two steps: an
 * overlay request launched with startActivityForResult comes back through onActivityResult, which
 * then asks for autostart or runtime permissions. Shared flags in AdSuppressFlags are changed
 * here: suppressNextAd is cleared before each menu action leaves the screen, and isInForeground
 * follows onResume and onDestroy.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import updatesource.StoreType

import com.CalmeZo.PrankCall.CallerID.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.tabs.TabLayout

import app.adapters.TabPagerAdapter

import updater.UpdateDialogBuilder

import autostart.AppController
import utils.AdAvailability
import utils.AdSuppressFlags
import utils.CallSettings
import utils.OverlayPermissionHelper

class StartMainActivity : AppCompatActivity() {

    /**
     * Passed to startActivityForResult by the overlay dialog and compared again in
     * onActivityResult; both read this field, so the codes always match.
     */
    private var overlayRequestCode = 1234
    /**
     * Set from Build.MANUFACTURER in onCreate before any permission logic reads it. It is compared
     * by exact, case-sensitive equality with a lowercase literal.
     */
    private var deviceManufacturer: String? = null
    /**
     * Created in onCreate. Its granted flag decides whether the autostart dialog appears, and
     * tapping OK in that dialog sets the flag to true right after opening settings.
     */
    private var autoStartHelper: CallSettings? = null
    /**
     * Built on the first setupTabs call only; on a later call the existing adapter is notified
     * instead.
     */
    private var tabPagerAdapter: TabPagerAdapter? = null

    /**
     * Holds either the shimmer placeholder or, once loaded, the AdView; it is public to read but
     * only this class assigns it.
     */
    var bannerContainer: FrameLayout? = null
        private set
    /**
     * Inflated only when ads are available, so it stays null otherwise; loadBannerAd is reached
     * only on that same branch.
     */
    var shimmerBanner: RelativeLayout? = null
        private set
    /**
     * Outer ad area, shown or hidden as a whole in onCreate.
     */
    private var adFrame: RelativeLayout? = null
    /**
     * Created by loadBannerAd and destroyed in onDestroy.
     */
    private var adView: AdView? = null


    /**
     * Runs on every onCreate of this activity. The builder receives both the update text and a
     * no-update message, and the store type selects where the positive button leads.
     */
    private fun showUpdateDialog() {
        UpdateDialogBuilder(this)
            .setTitle("New Update Available")
            .setStore(StoreType.GOOGLE_PLAY)
            .setMessage("A new and updated version of our app is available.\nWe Fixed bugs and added new features.")
            .setPositiveText("Update now?")
            .setNoUpdateMessage("No update available. Check for updates again later!")
            .setNegativeText("Maybe later")
            .setIcon(R.drawable.myapp_logo)
            .setCancelable(true)
            .show()
    }

    /**
     * Like the other three menu actions, this clears AdSuppressFlags.suppressNextAd before
     * starting an outside activity.
     */
    private fun openMoreApps() {
        AdSuppressFlags.suppressNextAd = false
        val morAps = "https://play.google.com/store/apps/developer?id=Sample+Studio"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(morAps))
        startActivity(intent)
    }

    private fun openPrivacyPolicy() {
        // The policy address comes from a string resource. Any exception is printed and swallowed,
        // so the screen simply stays put; the flag is cleared only after the intent is built.
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(resources.getString(R.string.policy))
            )
            AdSuppressFlags.suppressNextAd = false
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openRateUs() {
        try {
            // The listing address is built from the runtime packageName, so it always points at
            // the installed build's own id.
            val RateUs = "https://play.google.com/store/apps/details?id=" + packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(RateUs)
            AdSuppressFlags.suppressNextAd = false
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends plain text through a chooser. The message is a blank line, the recommendation, the app
     * name, then the listing address with this packageName. Any exception is ignored silently.
     */
    private fun shareApp() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Fake Caller ID Free"
            )
            var shareMessage = "\nLet me recommend you this application\n\n"
            shareMessage = shareMessage + "Fake Caller ID Free\n\nhttps://play.google.com/store/apps/details?id=" + packageName + " \n\n"
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            AdSuppressFlags.suppressNextAd = false
            startActivity(Intent.createChooser(intent, "Share app"))
        } catch (e: Exception) {
        }
    }

    /**
     * Reached after the overlay settings screen returns. resultCode is ignored and overlay access
     * is not rechecked, so the chain continues whether or not it was granted. On other
     * manufacturers, the autostart dialog appears only if autostart is not yet granted. Its cancel
     * button then requests storage and audio permissions. If autostart is already granted, none
     * are requested. On the special-cased manufacturer, the permissions are requested directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == overlayRequestCode) {
            val isSamsung = deviceManufacturer == "samsung"
            AdSuppressFlags.suppressNextAd = false
            if (!isSamsung) {
                if (autoStartHelper != null && !autoStartHelper!!.isAutoStartGranted()) {
                    AlertDialog.Builder(this)
                        .setMessage("We need power running autostart permission to make this app function. Kindly remove this app from battery optimization restrictions and enable autostart.")
                        .setPositiveButton(
                            android.R.string.ok
                        ) { dialog, which ->
                            openAppSettings()
                            // Runs after the app details screen is launched and before the
                            // helper's flag is set to true.
                            AppController.getInstance().requestAutoStartPermission(this)
                            autoStartHelper?.setAutoStartGranted(true)
                        }
                        .setNegativeButton(
                            android.R.string.cancel
                        ) { dialog, which ->
                            Toast.makeText(
                                this,
                                "Warning:  App will not work properly without battery optimization disabled",
                                Toast.LENGTH_SHORT
                            ).show()
                            // If any one of the three permissions is missing, all three are
                            // requested together under code 20, which nothing else in this class
                            // reads.
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(
                                    this@StartMainActivity,
                                    arrayOf(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO
                                    ), 20
                                )
                            }
                        }
                        .create()
                        .show()
                }
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                    ), 20
                )
            }
        }
        // Called after the custom handling, so other request codes still reach the base class
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Converts the screen width from pixels to dp, truncating the result. For example, 1080 px at
     * density 2.75 gives 392.7, which becomes 392 dp. It then asks for an anchored adaptive banner
     * of that width in the current orientation.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * The size must be set before loadAd. The shimmer placeholder stays in the container until one
     * of the listener callbacks runs.
     */
    private fun loadBannerAd() {
        adView = AdView(this)
        adView!!.adUnitId = resources.getString(R.string.bannerAd)
        val adRequest = AdRequest.Builder().build()
        adView!!.setAdSize(adSize)
        adView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Removes the placeholder so the container holds only the ad.
                bannerContainer!!.removeAllViews()
                bannerContainer!!.addView(adView)
            }

            // On failure only the shimmer is hidden. The hidden view stays as a child, and adFrame
            // stays visible with no content.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                if (shimmerBanner!!.visibility == View.VISIBLE) {
                    shimmerBanner!!.visibility = View.GONE
                }
            }
        }
        adView!!.loadAd(adRequest)
    }

    public override fun onResume() {
        super.onResume()
        // Set on each resume; nothing here clears it on pause, so it stays true in the background
        // until onDestroy.
        AdSuppressFlags.isInForeground = true
    }

    override fun onDestroy() {
        // The flag is cleared and the ad is destroyed before super.onDestroy.
        AdSuppressFlags.isInForeground = false
        adView?.destroy()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before every findViewById below.
        setContentView(R.layout.activity_start_main)
        autoStartHelper = CallSettings(this)
        // Both fields must be set before requestBatteryPermission reads them further down.
        deviceManufacturer = Build.MANUFACTURER

        bannerContainer = findViewById(R.id.banner_container)
        adFrame = findViewById(R.id.ad_frame)

        if (AdAvailability.isAvailable(this)) {
            adFrame!!.visibility = View.VISIBLE
            // Show shimmer initially
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, so the root's layout_* attributes are dropped and the
            // container's default params apply.
            shimmerBanner = inflater.inflate(R.layout.shimmer_banner_layout, null) as RelativeLayout
            bannerContainer!!.removeAllViews()
            bannerContainer!!.addView(shimmerBanner)
            shimmerBanner!!.startLayoutAnimation()

            // Load banner ad
            loadBannerAd()
        } else {
            adFrame!!.visibility = View.GONE
        }

        showUpdateDialog()
        setupTabs()
        requestBatteryPermission()
        setupMoreButton()
    }

    /**
     * On API 28 and higher, it only offers the overlay dialog when overlay access is missing; the
     * autostart step then follows through onActivityResult. Below API 28, the special-cased
     * manufacturer gets nothing, and others get the autostart dialog only if it is not yet
     * granted. When no branch builds a dialog, the final safe call shows nothing.
     */
    private fun requestBatteryPermission() {
        var dialog: Dialog? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!Settings.canDrawOverlays(this)) {
                dialog = createOverlayDialog()
            }
        } else if (deviceManufacturer == "samsung") {
            // No autostart prompt on Samsung devices
        } else if (autoStartHelper != null && !autoStartHelper!!.isAutoStartGranted()) {
            dialog = AlertDialog.Builder(this)
                .setMessage("We need power running autostart permission to make this app function. Kindly remove this app from battery optimization restrictions and enable autostart.")
                .setPositiveButton(
                    android.R.string.ok
                ) { dialog, which ->
                    openAppSettings()
                    AppController.getInstance().requestAutoStartPermission(this)
                    autoStartHelper?.setAutoStartGranted(true)
                }
                .setNegativeButton(
                    android.R.string.cancel
                ) { dialog, which ->
                    Toast.makeText(
                        this,
                        "Warning:  App will not work properly without battery optimization disabled",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                .create()
        }
        dialog?.show()
    }

    private fun setupMoreButton() {
        val moreButton = findViewById<ImageView>(R.id.moreOptionsButton)
        // The safe call means a layout without this id leaves no listener attached.
        moreButton?.setOnClickListener { view ->
            showMoreMenu(this, view)
        }
    }

    /**
     * The clicked view is not used. The button is looked up again to serve as the anchor, and ids
     * outside the four known items do nothing.
     */
    private fun showMoreMenu(context: StartMainActivity, view: View) {
        val moreButton = context.findViewById<ImageView>(R.id.moreOptionsButton)
        val popupMenu = PopupMenu(context, moreButton)
        popupMenu.inflate(R.menu.menu_more_verticle)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.moreApps -> {
                    context.openMoreApps()
                }
                R.id.rateUs -> {
                    context.openRateUs()
                }
                R.id.shareApp -> {
                    context.shareApp()
                }
                R.id.privacyPolicy -> {
                    context.openPrivacyPolicy()
                }
            }
            false
        }
        popupMenu.show()
    }

    /**
     * OK launches the overlay settings with the shared request code. Cancel only shows a toast, so
     * onActivityResult never runs and no later permission prompt follows.
     */
    private fun createOverlayDialog(): Dialog {
        return AlertDialog.Builder(this)
            .setMessage("We need Appear on top permission to make fake call work and it is critical you grant this permission for app to work. Please grant this permission for app to function.")
            .setPositiveButton(
                android.R.string.ok
            ) { dialog, which -> requestOverlayPermission(overlayRequestCode) }
            .setNegativeButton(
                android.R.string.cancel
            ) { dialog, which ->
                Toast.makeText(
                    this,
                    "Warning:  App will not work properly without overlay permission",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .create()
    }

    /**
     * The helper's explanation, when needed, is shown first. The settings intent is then started
     * either way, scoped to this package, and its result comes back to onActivityResult.
     */
    private fun requestOverlayPermission(requestCode: Int) {
        val overlayPermissionHelper = OverlayPermissionHelper()
        if (overlayPermissionHelper.isNeeded()) {
            overlayPermissionHelper.showExplanation(this)
        }
        // Display window on top permission intent
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:$packageName")
        )
        startActivityForResult(intent, requestCode)
    }

    /**
     * Each call adds two tabs, and positions 0 and 1 must match the adapter's page order. The
     * pager and tab bar are linked both ways: page swipes select tabs through the page-change
     * listener, and tab taps set the pager's current item.
     */
    private fun setupTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        // Add tabs to the TabLayout
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.txtHome)))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.txtHistory)))

        if (tabPagerAdapter == null) {
            tabPagerAdapter = TabPagerAdapter(supportFragmentManager)
        } else {
            // Notify the adapter that the data has changed
            tabPagerAdapter!!.notifyDataSetChanged()
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPager)

        viewPager.adapter = tabPagerAdapter

        // Use TabLayoutOnPageChangeListener to associate the TabLayout with the ViewPager
        viewPager.setOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Set up a tab selection listener that switches the pager page
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Opens this package's details screen. If that throws, it falls back to the general
     * applications list, with no further catch.
     */
    private fun openAppSettings() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
        }
    }

    /**
     * Replaces the default back action with a non-cancelable confirmation. Yes calls
     * finishAffinity, which finishes this activity and those below it in the task with the same
     * affinity; No just dismisses the dialog.
     */
    override fun onBackPressed() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setMessage("Are you sure you want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id ->  finishAffinity()
            })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        val alert: android.app.AlertDialog? = builder.create()
        alert!!.show()
    }
}
