/* Stand-in for Google Mobile Ads, which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
