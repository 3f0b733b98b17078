/*
 * Shows a fixed grid of twelve caller characters and returns the tapped one to the caller as an
 * activity result. onCreate binds the views, wires the back button and the overflow menu, and then
 * sets up the banner area. It then fills the list and the grid. The banner area is shown only when
 * AdAvailability allows it. When it is shown, a shimmer placeholder fills the container until the
 * AdView loads and replaces it. Each character image travels as an android.resource URI string
 * built by the companion ImageUriFactory, so the receiving screen gets plain text extras.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapters.CharacterAdapter
import models.CharacterItem
import utils.AdAvailability
import utils.SpacingDecoration

import com.CalmeZo.PrankCall.CallerID.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class FakeCallerCharacterActivity : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null
    private var characterAdapter: CharacterAdapter? = null
    private var adFrame: RelativeLayout? = null
    private var adView: AdView? = null
    /**
     * Holds either the shimmer placeholder or the loaded AdView, never both, because every add is
     * preceded by removeAllViews.
     */
    var bannerContainer: FrameLayout? = null
        private set
    /**
     * Assigned only on the ads-available branch of onCreate, which is also the only path that
     * calls loadBannerAd, so its listener can dereference it.
     */
    var shimmerBanner: RelativeLayout? = null
        private set

    /**
     * Filled once per activity instance by setupCharacters, and the adapter receives this same
     * list.
     */
    private val characters = ArrayList<CharacterItem?>()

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
            // Appending packageName points the store link at this app's own listing.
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
            // The chooser lets the user pick any app that accepts text/plain, and any failure to
            // start it is swallowed silently.
            startActivity(Intent.createChooser(shareIntent, "Share app"))
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_character)

        bindRecyclerView()
        bannerContainer = findViewById(R.id.banner_container)
        adFrame = findViewById(R.id.ad_frame)

        findViewById<ImageView>(R.id.characterBackButton).setOnClickListener { s: View? -> onBackPressed() }
        // The more button is looked up before use, so a layout without it simply gets no overflow
        // menu instead of a crash.
        if (findViewById<ImageView?>(R.id.characterMoreButton) != null) {
            findViewById<ImageView>(R.id.characterMoreButton).setOnClickListener { view: View? ->
                val popup =
                    PopupMenu(this@FakeCallerCharacterActivity, findViewById(R.id.characterMoreButton))
                popup.inflate(R.menu.menu_more_verticle)
                popup.setOnMenuItemClickListener { menuItem: MenuItem? ->
                    when (menuItem!!.itemId) {
                        R.id.moreApps -> openDeveloperPage()

                        R.id.privacyPolicy -> openPrivacyPolicy()

                        R.id.rateUs -> rateApp()
                        R.id.shareApp -> shareApp()
                    }
                    // Returning false reports the menu click as unconsumed after the chosen action
                    // has already run.
                    false
                }
                popup.show()
            }
        }
        // With ads unavailable the whole frame is GONE, and no AdView is ever created, which
        // leaves adView null for onDestroy.
        if (AdAvailability.isAvailable(this)) {
            adFrame!!.visibility = View.VISIBLE
            shimmerBanner = (getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.shimmer_banner_layout, null) as RelativeLayout

            // The container is cleared first so the shimmer is its only child while the banner
            // loads.
            bannerContainer!!.removeAllViews()
            bannerContainer!!.addView(shimmerBanner)
            shimmerBanner!!.startLayoutAnimation()
            loadBannerAd()
        } else {
            adFrame!!.visibility = View.GONE
        }
        // Runs last because it needs recyclerView, which bindRecyclerView set at the start of
        // onCreate.
        setupCharacters()
    }


    private fun setupCharacters() {
        // Each entry pairs a display label with a resource URI string, and the list order is the
        // grid order.
        characters.add(CharacterItem("Dad", ImageUriFactory.resourceUri(this, R.drawable.charac_dad_img)))
        characters.add(CharacterItem("Mom", ImageUriFactory.resourceUri(this, R.drawable.charac_mom_img)))
        characters.add(CharacterItem("Boss", ImageUriFactory.resourceUri(this, R.drawable.charac_boss_img)))
        characters.add(CharacterItem("Boyfriend", ImageUriFactory.resourceUri(this, R.drawable.charac_boyfreind_img)))
        characters.add(CharacterItem("Girfriend", ImageUriFactory.resourceUri(this, R.drawable.charac_gf_img)))
        characters.add(CharacterItem("Husband", ImageUriFactory.resourceUri(this, R.drawable.charac_fiancy_img)))
        characters.add(CharacterItem("Lawyer", ImageUriFactory.resourceUri(this, R.drawable.charac_lawyer)))
        characters.add(CharacterItem("Wife", ImageUriFactory.resourceUri(this, R.drawable.charac_wife_img)))
        characters.add(CharacterItem("Pizza", ImageUriFactory.resourceUri(this, R.drawable.pza)))
        characters.add(CharacterItem("President", ImageUriFactory.resourceUri(this, R.drawable.prsident)))
        characters.add(CharacterItem("Ronaldo", ImageUriFactory.resourceUri(this, R.drawable.charac_ronaldo_img)))
        characters.add(CharacterItem("Santa", ImageUriFactory.resourceUri(this, R.drawable.santa_claus)))

        characterAdapter = CharacterAdapter(this, characters)
        recyclerView!!.setHasFixedSize(true)
        // Three columns, so the twelve characters fill four full rows.
        val layoutManager = GridLayoutManager(this, 3)
        recyclerView!!.addItemDecoration(
            SpacingDecoration(
                this,
                2, 2, 2, 2
            )
        )
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = characterAdapter
        // A tap ends the screen immediately, with no confirmation step.
        characterAdapter!!.setOnItemClickListener { view: View?, position: Int, item: CharacterItem? ->
            val intent = Intent()
            intent.putExtra("name", item!!.name)
            intent.putExtra("img", item.image)
            // The caller reads the extras "name" and "img", where img is the URI string rather
            // than a drawable id.
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun bindRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive banner. For example, 1080 px at
     * density 3.0 gives 360 dp.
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


    private fun loadBannerAd() {
        adView = AdView(this)
        adView!!.adUnitId = resources.getString(R.string.bannerAd)
        val adRequest = AdRequest.Builder().build()
        adView!!.setAdSize(this.adSize())
        adView!!.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // On failure only the shimmer is hidden, so the ad frame stays visible but empty.
                if (shimmerBanner!!.visibility == View.VISIBLE) {
                    shimmerBanner!!.visibility = View.GONE
                }
            }

            override fun onAdLoaded() {
                // Replaces the shimmer with the real banner once it has content.
                bannerContainer!!.removeAllViews()
                bannerContainer!!.addView(adView)
            }
        })
        adView!!.loadAd(adRequest)
    }

    override fun onDestroy() {
        // A safe call is used because adView stays null when ads were unavailable.
        adView?.destroy()
        super.onDestroy()
    }

    // Builds an android.resource:// URI string for a bundled resource
    companion object ImageUriFactory {
        fun resourceUri(context: Context, resId: Int): String {
            return ("android.resource://" + context.resources.getResourcePackageName(resId) +
                    "/" + context.resources.getResourceTypeName(resId) +
                    "/" + context.resources.getResourceEntryName(resId)).toUri().toString()
        }
    }
}
