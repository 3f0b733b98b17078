/*
 * Connects an interstitial's lifecycle to SetThemesActivity. The ad reference is cleared once the
 * ad shows, so it cannot be reused. The activity finishes when the ad is dismissed or fails to
 * show, which completes the exit that the back press started.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenAdCallback(private val activity: SetThemesActivity) :
    FullScreenContentCallback() {

    override fun onAdClicked() {
    }

    override fun onAdDismissedFullScreenContent() {
        activity.interstitialAd = null
        activity.finish()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.interstitialAd = null
        activity.finish()
    }

    override fun onAdImpression() {
    }

    override fun onAdShowedFullScreenContent() {
        activity.interstitialAd = null
    }
}
