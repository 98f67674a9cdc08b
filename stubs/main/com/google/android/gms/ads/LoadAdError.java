/* Stand-in for Google Mobile Ads, which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The code the real SDK reports when it has no ad to serve. */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL, "No ad");
    }
}
