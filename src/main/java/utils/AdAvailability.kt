package utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Ads are requested only when the device is online.
 */
object AdAvailability {
    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
