/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members this app
 * calls. It serves no ad: every load reports a failure to its listener or callback.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
