/*
 * Shows a two-column grid of call themes and turns leaving the screen into a chance to show an
 * interstitial ad. onCreate starts loading the interstitial, sets up the same shimmer-then-banner
 * area used on the character screen, and builds the grid. A back press, or any EventModel posted
 * on EventBus while the activity is started, goes through onBackPressed. If an interstitial is
 * loaded, onBackPressed shows it after a short progress delay, and FullScreenAdCallback finishes
 * the activity when the ad closes. Otherwise the screen closes normally.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapters.ThemeAdapter
import models.EventModel
import utils.AdAvailability
import utils.CallSettings
import utils.SpacingDecoration

import com.CalmeZo.PrankCall.CallerID.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetThemesActivity : AppCompatActivity() {
    private var themeAdapter: ThemeAdapter? = null
    private var callSettings: CallSettings? = null
    /**
     * Internal so that FullScreenAdCallback can clear it, and non-null only between a successful
     * load and the ad being shown.
     */
    internal var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null
    private var adFrame: RelativeLayout? = null
    var bannerContainer: FrameLayout? = null
        private set
    var shimmerBanner: RelativeLayout? = null
        private set
    /**
     * Progress overlay that stays visible during the delay before the interstitial appears.
     */
    private var adsProgress: LinearLayout? = null


    private fun openDeveloperPage() {
        startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/developer?id=Sample+Studio".toUri()))
    }

    private fun openPrivacyPolicy() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, resources.getString(R.string.policy).toUri()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun rateApp() {
        try {
            val link = "https://play.google.com/store/apps/details?id="
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = (link + packageName).toUri()
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun shareApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Fake Caller ID Free")
            val shareMessage =
                "\nLet me recommend you this application\n\nFake Caller ID Free\n\nhttps://play.google.com/store/apps/details?id=$packageName \n\n"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, "Share app"))
        } catch (_: Exception) {
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_themes_screen)

        callSettings = CallSettings(this)
        bannerContainer = findViewById(R.id.banner_container)
        adFrame = findViewById(R.id.ad_frame)
        adsProgress = findViewById(R.id.llshowAdsProgress)

        findViewById<ImageView>(R.id.themesBackButton).setOnClickListener { v: View? -> onBackPressed() }
        if (findViewById<ImageView?>(R.id.themesMoreButton) != null) {
            findViewById<ImageView>(R.id.themesMoreButton).setOnClickListener { view: View? ->
                val popup =
                    PopupMenu(this@SetThemesActivity, findViewById(R.id.themesMoreButton))
                popup.inflate(R.menu.menu_more_verticle)
                popup.setOnMenuItemClickListener { menuItem: MenuItem? ->
                    when (menuItem!!.itemId) {
                        R.id.moreApps -> openDeveloperPage()

                        R.id.privacyPolicy -> openPrivacyPolicy()

                        R.id.rateUs -> rateApp()
                        R.id.shareApp -> shareApp()
                    }
                    false
                }
                popup.show()
            }
        }

        // The interstitial load starts whether or not AdAvailability allows the banner.
        this.loadInterstitial()
        if (AdAvailability.isAvailable(this)) {
            adFrame!!.visibility = View.VISIBLE
            shimmerBanner = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.shimmer_banner_layout, null) as RelativeLayout

            bannerContainer!!.removeAllViews()
            bannerContainer!!.addView(shimmerBanner)
            shimmerBanner!!.startLayoutAnimation()
            loadBannerAd()
        } else {
            adFrame!!.visibility = View.GONE
        }

        this.setupThemes()
    }


    /**
     * The shimmer stays in place until onAdLoaded swaps in the AdView, and on failure only the
     * shimmer is hidden.
     */
    private fun loadBannerAd() {
        adView = AdView(this)
        adView!!.adUnitId = resources.getString(R.string.bannerAd)
        val adRequest = AdRequest.Builder().build()
        adView!!.setAdSize(this.adSize())
        adView!!.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                if (shimmerBanner!!.visibility == View.VISIBLE) {
                    shimmerBanner!!.visibility = View.GONE
                }
            }

            override fun onAdLoaded() {
                bannerContainer!!.removeAllViews()
                bannerContainer!!.addView(adView)
            }
        })
        adView!!.loadAd(adRequest)
    }

    /**
     * Width in dp for an adaptive banner. For example, 720 px at density 2.0 gives 360 dp.
     */
    private fun adSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidthPixels =
            outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            resources.getString(R.string.interstitialAd),
            adRequest,
            object : InterstitialAdLoadCallback() {
                // The callback is attached as soon as the ad loads, so dismissing or failing it
                // later always finishes the activity.
                override fun onAdLoaded(loadedAd: InterstitialAd) {
                    this@SetThemesActivity.interstitialAd = loadedAd
                    interstitialAd!!.setFullScreenContentCallback(
                        FullScreenAdCallback(this@SetThemesActivity)
                    )
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A null ad makes onBackPressed fall through to the normal exit.
                    this@SetThemesActivity.interstitialAd = null
                }
            })
    }

    /**
     * With an ad ready, the activity does not close here. It closes later in FullScreenAdCallback
     * once the ad is dismissed or fails to show.
     */
    override fun onBackPressed() {
        try {
            if (interstitialAd != null) {
                adsProgress?.visibility = View.VISIBLE
                // Waits 500 ms on the main looper with the progress overlay visible before showing
                // the ad.
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    try {
                        // The ad is checked again because it may have been cleared during the
                        // delay. In that case only the overlay is hidden and the screen stays
                        // open.
                        if (interstitialAd == null) {
                            adsProgress?.visibility = View.GONE
                            return@Runnable
                        }
                        interstitialAd!!.show(this@SetThemesActivity)
                        adsProgress?.visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 500)
            } else {
                // Explicitly calls the superclass, because a plain call would recurse into this
                // override.
                super@SetThemesActivity.onBackPressed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupThemes() {
        themeAdapter = ThemeAdapter(this)
        findViewById<RecyclerView>(R.id.themesRecyclerView).setHasFixedSize(true)
        // Two columns for the theme tiles.
        val layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.themesRecyclerView).addItemDecoration(
            SpacingDecoration(
                this,
                2, 2, 2, 2
            )
        )
        findViewById<RecyclerView>(R.id.themesRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.themesRecyclerView).adapter = themeAdapter
    }

    /**
     * Runs on the main thread, so onBackPressed can touch views, and it is delivered only between
     * register in onStart and unregister in onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventModel: EventModel) {
        onBackPressed()
    }

    public override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so events arriving while the screen is stopped are
        // not delivered here.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // adView is null when ads were unavailable, so the safe call skips destroy.
        adView?.destroy()
        super.onDestroy()
    }
}
