package utils

import android.app.Activity
import android.os.Build
import android.widget.Toast

/**
 * From Android 11 on, the overlay settings screen ignores the package URI and lists every app, so
 * the user is told which one to pick.
 */
class OverlayPermissionHelper {
    fun isNeeded(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun showExplanation(activity: Activity) {
        Toast.makeText(
            activity,
            "Find this app in the list and allow it to appear on top",
            Toast.LENGTH_LONG
        ).show()
    }
}
