/*
 * Looks up the device maker in a fixed table of autostart settings screens and starts the matching
 * screen as a new task. For makers not in the table it does nothing. One shared instance is
 * reached through getInstance.
 */
package autostart

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Opens the device maker's own autostart settings screen, where the maker has one.
 */
class AppController private constructor() {

    fun requestAutoStartPermission(context: Context) {
        // The maker string is lowercased before the lookup, so a maker reported in any letter case
        // still matches the lowercase keys.
        val component = AUTOSTART_SCREENS[Build.MANUFACTURER.lowercase()] ?: return
        // The listed screen may be missing or not startable on a given device, so any failure to
        // start it is caught and only printed.
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the screen be started from a context that is not an
            // activity.
            context.startActivity(Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Created with the class; the private constructor keeps it the only instance.
         */
        private val instance = AppController()

        @JvmStatic
        fun getInstance(): AppController = instance

        /**
         * Keys are lowercase maker names, and two of the keys map to the same component.
         */
        private val AUTOSTART_SCREENS = mapOf(
            "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            "huawei" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            "honor" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            "letv" to ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            "asus" to ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
        )
    }
}
