/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this app
 * calls. It serves no ad: every load reports a failure to its listener or callback.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as given (in dp) and a fixed 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
