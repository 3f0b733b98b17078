/*
 * Checks StartMainActivity's start-up under Robolectric: the tabs and home tiles, the update
 * check, the chain of permission prompts shown as alert dialogs, the exit confirmation and
 * AppController's autostart helper. Tests start the activity through start() and find each alert
 * by its exact message with shownAlert(). They press buttons with click() and read the intents,
 * permission requests and toasts the activity produced from its shadow. StoreLookup holds the
 * version the update check sees; a test may publish one, and the @After method clears it. The
 * autostart prompt appears only once the overlay request has returned a result, so the permission
 * tests replay that order.
 */
package com.CalmeZo.PrankCall.CallerID

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.adapters.TabPagerAdapter
import autostart.AppController
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.StartMainActivity
import com.google.android.material.tabs.TabLayout
import home.HomeFragment
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import updatesource.StoreLookup
import utils.CallSettings

@RunWith(RobolectricTestRunner::class)
class StartMainActivityTest {

    /**
     * publish is called on StoreLookup itself, so what one test publishes would outlive it;
     * publishing null after every test resets it.
     */
    @After
    fun noNewerVersion() = StoreLookup.publish(null)

    private fun start(): StartMainActivity {
        // Idling after setup lets the dialogs, toasts and fragments that start-up posts to the
        // main looper appear before a test looks.
        val activity = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun AlertDialog.click(which: Int) {
        // The idle runs whatever the button's listener posts, such as starting an intent or
        // showing the next prompt.
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Dialogs already shown stay in getShownDialogs, so the last one still showing with this exact
     * message is taken; last throws if none matches.
     */
    private fun shownAlert(message: String): AlertDialog = ShadowDialog.getShownDialogs()
        .filterIsInstance<AlertDialog>()
        .last { it.isShowing && shadowOf(it).message.toString() == message }

    @Test
    fun startShowsHomeAndHistoryTabsAndTheHomeTiles() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Exactly two tabs in this order, matching the pager adapter's count of 2.
        assertEquals(listOf("Home", "History"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertTrue(pager.adapter is TabPagerAdapter)
        assertEquals(2, pager.adapter!!.count)
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        for (tile in listOf(R.id.rl_quick_call, R.id.rl_schedule_call, R.id.rl_caller_info, R.id.rl_set_themes, R.id.rl_voice_recorder, R.id.rl_share)) {
            assertEquals(View.VISIBLE, home.findViewById<View>(tile).visibility)
        }
        // the ads stand-in serves no banner, so the placeholder hides
        assertEquals(View.GONE, activity.shimmerBanner!!.visibility)
    }

    @Test
    fun noNewerVersionShowsTheNoUpdateMessage() {
        start()
        // With no newer version, the check ends in a toast and no update dialog is shown.
        assertEquals("No update available. Check for updates again later!", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getShownDialogs().none { shadowOf(it as AlertDialog).title == "New Update Available" })
    }

    @Test
    fun newerVersionOffersTheStoreListing() {
        StoreLookup.publish(2)
        val activity = start()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single { shadowOf(it).title == "New Update Available" }
        // The update dialog can be dismissed, and its positive button opens the app's store page
        // with ACTION_VIEW.
        assertTrue(shadowOf(dialog).isCancelable)
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.CalmeZo.PrankCall.CallerID", intent.dataString)
    }

    @Test
    fun overlayThenAutostartPromptOpenTheirSettingsAndStoreTheGrant() {
        val activity = start()
        shownAlert(OVERLAY).click(DialogInterface.BUTTON_POSITIVE)
        val overlay = shadowOf(activity).nextStartedActivityForResult
        // The overlay grant goes through the system settings screen, started for a result and
        // pointed at this package by a package: URI.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        assertEquals("package:com.CalmeZo.PrankCall.CallerID", overlay.intent.dataString)
        assertEquals("Find this app in the list and allow it to appear on top", ShadowToast.getTextOfLatestToast())

        // The autostart prompt shows only after the settings screen returns. Its positive button
        // opens the app details settings and records the grant in CallSettings.
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null)
        shownAlert(AUTOSTART).click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertTrue(CallSettings(activity).isAutoStartGranted())
    }

    @Test
    fun cancellingTheAutostartPromptAsksForStorageAndAudio() {
        val activity = start()
        shownAlert(OVERLAY).click(DialogInterface.BUTTON_POSITIVE)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        shownAlert(AUTOSTART).click(DialogInterface.BUTTON_NEGATIVE)
        val request = shadowOf(activity).lastRequestedPermission
        // Declining autostart leads to a runtime request with code 20 for these three permissions
        // in this order, and no grant is stored.
        assertEquals(20, request.requestCode)
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        assertTrue(!CallSettings(activity).isAutoStartGranted())
    }

    @Test
    fun backAsksBeforeExiting() {
        val activity = start()
        // Back shows the confirmation. Its negative button keeps the activity, and a second back
        // shows it again, where the positive button finishes the activity.
        activity.onBackPressed()
        val dialog = shownAlert("Are you sure you want to exit?")
        dialog.click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        shownAlert("Are you sure you want to exit?").click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun autostartOpensTheMakersScreenOnlyWhereThereIsOne() {
        val app = RuntimeEnvironment.getApplication()
        // Build.MANUFACTURER is a static final field, so it is changed through reflection. The
        // first maker leads to an activity in the package checked below, and the second to no
        // started activity at all.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        AppController.getInstance().requestAutoStartPermission(app)
        assertEquals("com.miui.securitycenter", shadowOf(app).nextStartedActivity.component!!.packageName)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Google")
        AppController.getInstance().requestAutoStartPermission(app)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Exact texts of the two permission prompts; shownAlert matches on them, so any change to the
     * app's wording must be copied here.
     */
    companion object {
        const val OVERLAY = "We need Appear on top permission to make fake call work and it is critical you grant this permission for app to work. Please grant this permission for app to function."
        const val AUTOSTART = "We need power running autostart permission to make this app function. Kindly remove this app from battery optimization restrictions and enable autostart."
    }
}
