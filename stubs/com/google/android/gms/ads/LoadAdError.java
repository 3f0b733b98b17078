/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this app
 * calls. It serves no ad: every load reports a failure to its listener or callback.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The SDK's code for "no ad to show". */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL, "No ad served: ads stand-in", "com.google.android.gms.ads");
    }
}
