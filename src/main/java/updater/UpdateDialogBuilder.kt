/*
 * Collects texts, icon, cancel flag and store through chained setters. show then compares the
 * installed version code with the one StoreLookup returns. When the looked-up code is not greater,
 * only a toast with the no-update text appears. When it is greater, an alert offers to open the
 * store page for this package or to dismiss. Setters must run before show, which reads the fields
 * once.
 */
package updater

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import updatesource.StoreLookup
import updatesource.StoreType

/**
 * Asks the store for the newest version of this app and, when it is newer than the installed one,
 * offers to open the store listing; otherwise shows the no-update message.
 */
class UpdateDialogBuilder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var noUpdateMessage: String? = null
    /**
     * 0 means no icon resource was set.
     */
    private var icon = 0
    private var cancelable = true
    /**
     * The only store type there is, and the default.
     */
    private var store = StoreType.GOOGLE_PLAY

    /**
     * Each setter returns this builder so the calls can be chained.
     */
    fun setTitle(title: String) = apply { this.title = title }
    fun setStore(store: StoreType) = apply { this.store = store }
    fun setMessage(message: String) = apply { this.message = message }
    fun setPositiveText(text: String) = apply { positiveText = text }
    fun setNegativeText(text: String) = apply { negativeText = text }
    fun setNoUpdateMessage(text: String) = apply { noUpdateMessage = text }
    fun setIcon(icon: Int) = apply { this.icon = icon }
    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun show() {
        val packageName = context.packageName
        // Reads the long version code, which on newer platforms also holds the major part.
        val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(packageName, 0))
        // Equal codes count as no update. With 12 installed, a store code of 12 shows the toast
        // and 13 shows the dialog.
        if (StoreLookup.latestVersionCode(store, packageName, installed) <= installed) {
            Toast.makeText(context, noUpdateMessage, Toast.LENGTH_SHORT).show()
            return
        }
        // The positive button opens the store listing for this package with ACTION_VIEW; the
        // negative one only closes the dialog.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setIcon(icon)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ ->
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                )
            }
            .setNegativeButton(negativeText) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
