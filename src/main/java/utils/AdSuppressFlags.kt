package utils

/**
 * App-wide ad flags: whether the next ad is suppressed, whether the main screen is in the
 * foreground, and whether ads are enabled (a call screen turns them off).
 */
object AdSuppressFlags {
    var suppressNextAd = false
    var isInForeground = false
    var enabled = true
}
