/* Stand-in for Google Mobile Ads, which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** A real, empty view; a load reports "no ad" to the listener on the main thread. */
public class AdView extends View {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /** Takes the banner's size (dp), as a banner does; nothing before a size is set. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
                adSize == null ? 0 : resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Frees the banner; a load still under way then reports nothing. */
    public void destroy() {
        adListener = null;
    }

    /**
     * Always reports no fill here; the real SDK requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }
}
