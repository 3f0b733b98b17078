/*
 * Drives the caller-setup screens under Robolectric and checks what reaches CallSettings, which
 * the tests read back through a fresh CallSettings(app). Most tests build CallerInfoActivity
 * through info() and press a view. Some then check the error text on a field. Others take the
 * started intent from the activity's shadow and hand a made-up result back with receiveResult. The
 * character picker, a fake contacts provider, five screens with a more-options menu and the home
 * share tile are driven the same way, so each pick or menu tap is followed from the click to the
 * intent it starts or the value it stores.
 */
package com.CalmeZo.PrankCall.CallerID

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.CallerInfoActivity
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.FakeCallerCharacterActivity
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.SetThemesActivity
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.StartMainActivity
import com.CalmeZo.PrankCall.CallerID.FakeCallerActivities.VoiceRecorderActivity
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
import org.robolectric.shadows.ShadowPopupMenu
import utils.CallSettings

@RunWith(RobolectricTestRunner::class)
class CallerSetupTest {
    /**
     * The application Robolectric creates for the test; every CallSettings built on it is how
     * these tests read back what the screens saved.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the screen through its start-up, so its views exist and their click listeners
     * are attached before a test touches them.
     */
    private fun info() = Robolectric.buildActivity(CallerInfoActivity::class.java).setup().get()

    private fun field(activity: Activity, id: Int) = activity.findViewById<EditText>(id)

    @Test
    fun emptyNameOrNumberIsRefusedAndNothingSaved() {
        val screen = info()
        // With only the name empty, the refusal must put its error on the name field.
        field(screen, R.id.edit_enter_name).setText("")
        screen.findViewById<View>(R.id.save_settings).performClick()
        assertEquals("Please enter a name", field(screen, R.id.edit_enter_name).error.toString())

        // Once a name is present, an empty number moves the refusal to the number field.
        field(screen, R.id.edit_enter_name).setText("Dad")
        field(screen, R.id.edit_number).setText("")
        screen.findViewById<View>(R.id.save_settings).performClick()
        assertEquals("Please enter a number", field(screen, R.id.edit_number).error.toString())
        // A refused save keeps the screen open and writes nothing, so name and number still read
        // back as the values the test expects from an untouched store.
        assertTrue(!screen.isFinishing)
        assertEquals("Girlfriend", CallSettings(app).getName())
        assertEquals("10029-9928-38384", CallSettings(app).getNumber())
    }

    @Test
    fun pickedCharacterComesBackIntoTheFieldsAndPhoto() {
        val screen = info()
        // Tapping the character row starts the picker for a result; the shadow records the
        // request, and its intent is reused both to build the picker and to answer this screen.
        screen.findViewById<View>(R.id.character_item).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(FakeCallerCharacterActivity::class.java.name, pick.intent.component!!.className)

        // visible() attaches the picker's window, and idling the main looper lets the RecyclerView
        // lay out; without both, findViewHolderForAdapterPosition returns null and the !! throws.
        val characters = Robolectric.buildActivity(FakeCallerCharacterActivity::class.java, pick.intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val mom = characters.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Mom", mom.findViewById<TextView>(R.id.characterName).text.toString())
        // Tapping a row finishes the picker and leaves the choice in its result intent, with the
        // photo as a resource URI under the extra "img".
        mom.performClick()
        assertTrue(characters.isFinishing)
        val result = shadowOf(characters).resultIntent
        assertEquals("android.resource://com.CalmeZo.PrankCall.CallerID/drawable/charac_mom_img", result.getStringExtra("img"))

        // Answering the original request with that result fills both fields and stores the same
        // URI as the caller's image.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, result)
        assertEquals("Mom", field(screen, R.id.edit_enter_name).text.toString())
        assertEquals("912 55244 1674", field(screen, R.id.edit_number).text.toString())
        assertEquals(result.getStringExtra("img"), CallSettings(app).getImage())
    }

    /**
     * Provider registered in place of the contacts provider: every query, whatever its URI,
     * columns or selection, returns the single row Aunt May / 555-0123 under the column names
     * ContactsContract uses for a display name and a phone number.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("display_name", "data1")).apply { addRow(arrayOf("Aunt May", "555-0123")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun pickedContactFillsTheFields() {
        // Registering under ContactsContract.AUTHORITY sends the screen's contact lookups to the
        // provider above.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val screen = info()
        screen.findViewById<View>(R.id.contact_item).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.data)
        // Row id 7 has no meaning of its own, since the provider answers any URI with the same
        // row.
        val picked = Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7"))
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        assertEquals("Aunt May", field(screen, R.id.edit_enter_name).text.toString())
        assertEquals("555-0123", field(screen, R.id.edit_number).text.toString())
    }

    @Test
    fun galleryPhotoIsStored() {
        val screen = info()
        // The floating photo button starts an ACTION_PICK request; the content URI returned for it
        // is stored as the image string unchanged.
        screen.findViewById<View>(R.id.fab_circular_card).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/12")))
        assertEquals("content://media/external/images/media/12", CallSettings(app).getImage())
    }

    @Test
    fun moreMenusStartTheirIntents() {
        // Each screen is paired with the id of its own more-options button, because the id differs
        // from screen to screen.
        val screens = listOf(
            StartMainActivity::class.java to R.id.moreOptionsButton, CallerInfoActivity::class.java to R.id.moreButton,
            FakeCallerCharacterActivity::class.java to R.id.characterMoreButton, SetThemesActivity::class.java to R.id.themesMoreButton,
            VoiceRecorderActivity::class.java to R.id.moreOption
        )
        for ((type, more) in screens) {
            val activity: AppCompatActivity = Robolectric.buildActivity(type).setup().get()
            // The button is pressed again for each item so the latest popup belongs to this pass;
            // its listener is called through the shadow and the activity it starts is taken at
            // once, so started lines up with the item list.
            val started = listOf(R.id.moreApps, R.id.rateUs, R.id.shareApp, R.id.privacyPolicy).map { item ->
                activity.findViewById<View>(more).performClick()
                val menu = ShadowPopupMenu.getLatestPopupMenu()
                shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
                shadowOf(activity).nextStartedActivity
            }
            // Index 0 is moreApps, 1 rateUs, 2 shareApp and 3 privacyPolicy; the screen's simple
            // name labels a failure so the screen at fault is known.
            assertTrue(type.simpleName, started[0].dataString!!.startsWith("https://play.google.com/store/apps/developer?id="))
            assertEquals("https://play.google.com/store/apps/details?id=com.CalmeZo.PrankCall.CallerID", started[1].dataString)
            assertEquals(Intent.ACTION_CHOOSER, started[2].action)
            assertEquals(app.getString(R.string.policy), started[3].dataString)
        }
    }

    @Test
    fun homeShareTileOpensTheShareChooser() {
        val main = Robolectric.buildActivity(StartMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The tiles live in HomeFragment, which is only attached once the looper has idled;
        // single() fails unless exactly one is present.
        main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView().findViewById<View>(R.id.rl_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent in EXTRA_INTENT, and its text must carry the
        // app's store listing path.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.CalmeZo.PrankCall.CallerID"))
    }
}
